/*
 * Serializable request body with an optional url and barcode plus two currency-detection flags,
 * each mapped to the JSON key named in its annotation.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a caller can build this with no arguments at all.
 */
@Serializable
internal data class CompareProductRequestDto(
    @SerialName("url")
    val url: String? = null,

    @SerialName("barcode")
    val barcode: String? = null,

    @SerialName("detect_conversion_currency")
    val autoDetectConversionCurrency: Boolean = true,

    @SerialName("detect_search_currency")
    val autoDetectSearchCurrency: Boolean = true
)
