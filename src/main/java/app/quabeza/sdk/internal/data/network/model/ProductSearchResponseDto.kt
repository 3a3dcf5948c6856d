/*
 * Holds one product record from a search response, decoded by kotlinx.serialization, with
 * SerialName mapping the snake_case JSON keys onto camelCase properties.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so decoding fails when the id key is missing, while every other field
 * becomes null when its key is absent. The three prices are nested ProductPriceDto objects, and
 * tags and updatedAt stay as raw strings with no parsing here.
 */
@Serializable
internal data class ProductSearchResponseDto(
    val availability: String? = null,
    val barcode: String? = null,
    @SerialName("brand_name") val brandName: String? = null,
    val category: String? = null,
    val color: String? = null,
    val condition: String? = null,
    @SerialName("converted_price") val convertedPrice: ProductPriceDto? = null,
    @SerialName("current_price") val currentPrice: ProductPriceDto? = null,
    val description: String? = null,
    val gender: String? = null,
    val id: String,
    @SerialName("image_url") val imageUrl: String? = null,
    val material: String? = null,
    @SerialName("on_sale") val onSale: Boolean? = null,
    @SerialName("original_price") val originalPrice: ProductPriceDto? = null,
    @SerialName("redirect_url") val redirectUrl: String? = null,
    @SerialName("root_domain") val rootDomain: String? = null,
    val size: String? = null,
    val source: String? = null,
    val tags: String? = null,
    val title: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    val url: String? = null,
    val manufacturer: String? = null,
    val sku: String? = null,
)
