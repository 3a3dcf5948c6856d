/*
 * Decodes product comparison metadata, nesting the search object as SearchDetails.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Without defaults, each key is required; a missing one fails decoding.
 */
@Serializable
internal data class ProductCompareMetaDto(
    val currencies:                         List<String>,
    @SerialName("currency_conversion_used") val currencyConversionUsed: Boolean,
    val search:                             SearchDetails,
    @SerialName("total_offers")             val totalOffers: Int,
)
