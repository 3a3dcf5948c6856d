/*
 * Holds one offer as decoded from JSON by kotlinx.serialization, with @SerialName mapping
 * snake_case keys such as "brand_name" onto camelCase properties, while the three prices and the
 * merchant decode as nested ProductPriceDto and MerchantDto objects.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so decoding fails with a SerializationException when "id" is missing or
 * null. Every other property becomes null when its key is absent. Tags stay one raw String, and
 * discount (Double) is kept apart from discountPercentage (Int).
 */
@Serializable
internal data class OfferDto(
    val availability: String? = null,
    val barcode: String? = null,
    @SerialName("brand_name") val brandName: String? = null,
    val category: String? = null,
    val color: String? = null,
    val condition: String? = null,
    @SerialName("converted_price") val convertedPrice: ProductPriceDto? = null,
    @SerialName("current_price") val currentPrice: ProductPriceDto? = null,
    val description: String? = null,
    val id: String,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("is_lowest_price") val isLowestPrice: Boolean? = null,
    val manufacturer: String? = null,
    @SerialName("on_sale") val onSale: Boolean? = null,
    @SerialName("original_price") val originalPrice: ProductPriceDto? = null,
    @SerialName("price_rank") val priceRank: Int? = null,
    @SerialName("redirect_url") val redirectUrl: String? = null,
    @SerialName("root_domain") val rootDomain: String? = null,
    val size: String? = null,
    val sku: String? = null,
    val source: String? = null,
    val title: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    val url: String? = null,
    val gender: String? = null,
    val material: String? = null,
    val tags: String? = null,
    val discount: Double? = null,
    @SerialName("discount_percentage") val discountPercentage: Int? = null,
    @SerialName("is_reference_product") val isReferenceProduct: Boolean? = null,
    val country: String? = null,
    val model: String? = null,
    val merchant: MerchantDto? = null,
)
