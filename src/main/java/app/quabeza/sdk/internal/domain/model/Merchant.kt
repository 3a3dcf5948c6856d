/*
 * Carries a merchant's id, name and logo URL, each nullable.
 */
package app.quabeza.sdk.internal.domain.model

internal data class Merchant(
    val id: String?,
    val name: String?,
    val logoUrl: String?
)
