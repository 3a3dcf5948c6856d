/*
 * Holds the request body for a search for alternate products, identified by any of a product URL,
 * barcode, name, category or brand.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every search field may be null; both currency-detection flags default to true and are serialized
 * under the snake_case names given by their SerialName annotations.
 */
@Serializable
internal data class SearchAlternateProductsRequestDto(
    val url: String? = null,
    val barcode: String? = null,
    val name: String? = null,
    val category: String? = null,
    val brand: String? = null,
    @SerialName("detect_conversion_currency") val autoDetectConversionCurrency: Boolean = true,
    @SerialName("detect_search_currency") val autoDetectSearchCurrency: Boolean = true
)
