/*
 * Screen state for a brand's coupon list and the code last copied, with empty defaults.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import app.quabeza.sdk.internal.ui.compose.CouponUiState

data class CouponsUiState (
    val brandName: String = "",
    val brandImageUrl: String = "",
    val isAutoApplyAvailable: Boolean = false,
    val couponList: List<CouponUiState> = emptyList(),
    val copiedCode: String? = null
)
