package app.quabeza.sdk.internal.domain.model

/**
 * Offers are never null, though the list may be empty.
 */
internal data class ProductComparison(
    val product: Product?,
    val priceAnalysis: PriceAnalysis?,
    val productOffers: List<ProductOffer>
)
