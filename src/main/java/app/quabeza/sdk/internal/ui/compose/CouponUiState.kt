/*
 * Holds one coupon's display data, including whether its code was copied.
 */
package app.quabeza.sdk.internal.ui.compose

data class CouponUiState(
    val id: String,
    val title: String,
    val description: String,
    val code: String,
    val isCopied: Boolean,
)
