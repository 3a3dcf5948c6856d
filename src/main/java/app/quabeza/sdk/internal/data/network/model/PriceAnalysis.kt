/*
 * Decodes a price summary, mapping snake_case JSON keys to properties.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults make every key optional when decoding.
 */
@Serializable
internal data class PriceAnalysis(
    val currency: String?      = null,
    @SerialName("highest_price") val highestPrice: Double? = null,
    @SerialName("lowest_price")  val lowestPrice: Double?  = null,
)
