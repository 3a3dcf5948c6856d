/*
 * Holds one product offer as an immutable value in which only id is required and every other field
 * may be null. Its three prices are ProductPrice values, and merchant links the offering Merchant.
 */
package app.quabeza.sdk.internal.domain.model

/**
 * Field-wise equality and copy come from the data class; tags and updatedAt stay unparsed text.
 */
internal data class ProductOffer (
    val availability: String?,
    val barcode: String?,
    val brandName: String?,
    val category: String?,
    val color: String?,
    val condition: String?,
    val convertedPrice: ProductPrice?,
    val currentPrice: ProductPrice?,
    val description: String?,
    val gender: String?,
    val id: String,
    val imageUrl: String?,
    val material: String?,
    val onSale: Boolean?,
    val originalPrice: ProductPrice?,
    val redirectUrl: String?,
    val rootDomain: String?,
    val size: String?,
    val source: String?,
    val tags: String?,
    val title: String?,
    val updatedAt: String?,
    val url: String?,
    val manufacturer: String?,
    val isLowestPrice: Boolean?,
    val sku: String?,
    val isReferenceProduct: Boolean?,
    val merchant: Merchant?
)
