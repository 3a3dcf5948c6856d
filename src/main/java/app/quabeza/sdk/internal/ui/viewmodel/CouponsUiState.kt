package app.quabeza.sdk.internal.ui.viewmodel

/**
 * Defaults mean no brand, no coupons, no auto-apply and nothing copied.
 */
data class CouponsUiState (
    val brandName: String = "",
    val brandImageUrl: String = "",
    val isAutoApplyAvailable: Boolean = false,
    val couponList: List<*> = emptyList<Any>(),
    val copiedCode: String? = null
)
