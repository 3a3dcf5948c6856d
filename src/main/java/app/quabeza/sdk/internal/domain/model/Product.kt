/*
 * Holds a product's barcode, image URL and name, each nullable.
 */
package app.quabeza.sdk.internal.domain.model

internal data class Product(
    val barcode: String?,
    val imageUrl: String?,
    val name: String?
)
