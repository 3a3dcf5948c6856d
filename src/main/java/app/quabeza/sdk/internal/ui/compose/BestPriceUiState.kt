/*
 * Immutable display model for one seller's price offer, with flags for best price, current site
 * and auto-apply, plus its coupon list.
 */
package app.quabeza.sdk.internal.ui.compose

data class BestPriceUiState(
    val id: String,
    val isBestPrice: Boolean,
    val isCurrentSite: Boolean,
    val rawPrice: String,
    val price: String,
    val navigationUrl: String,
    val brandName: String,
    val brandImageUrl: String,
    val hasExtraSavings: Boolean,
    val isAutoApplyAvailable: Boolean,
    val extraSavings: List<CouponUiState>
)
