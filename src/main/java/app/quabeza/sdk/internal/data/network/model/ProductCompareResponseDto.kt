/*
 * Deserializes a product comparison reply; the reference_product key fills product, and each part
 * stays null when its key is absent.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ProductCompareResponseDto(
    val offers: List<OfferDto>? = null,
    @SerialName("price_analysis")
    val priceAnalysis: PriceAnalysis? = null,
    @SerialName("reference_product")
    val product: ProductInfo? = null
)
