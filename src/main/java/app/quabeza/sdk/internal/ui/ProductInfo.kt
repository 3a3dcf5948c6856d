/*
 * Serializable product details in which every field is optional and defaults to null; brand is
 * read and written through BrandSerializer.
 */
package app.quabeza.sdk.internal.ui

import kotlinx.serialization.Serializable

@Serializable
internal data class ProductInfo(
    val name: String? = null,
    val price: String? = null,
    val currency: String? = null,
    val barcode: String? = null,
    val category: String? = null,
    val description: String? = null,
    @Serializable(with = BrandSerializer::class) val brand: String? = null
)
