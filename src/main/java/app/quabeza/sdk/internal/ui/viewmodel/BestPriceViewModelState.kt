/*
 * Internal model that the view model holds in its flow; uiState reads only productOffers and
 * copiedCode from it.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import app.quabeza.sdk.internal.domain.model.PriceAnalysis
import app.quabeza.sdk.internal.domain.model.ProductOffer
import app.quabeza.sdk.internal.ui.ProductInfo

internal data class BestPriceViewModelState(
    val currentUrl: String,
    val productInfo: ProductInfo?,
    val priceAnalysis: PriceAnalysis?,
    val productOffers: List<ProductOffer>,
    val coupons: List<*>,
    val copiedCode: String?,
)
