/*
 * Unmapped state of the coupon view model; copiedCode is null whenever no code is inside its
 * one-second copied window.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import app.quabeza.sdk.internal.domain.model.Coupon

internal data class CouponsViewModelState(
    val brandName: String,
    val brandImageUrl: String,
    val isAutoApplyAvailable: Boolean,
    val copiedCode: String?,
    val couponList: List<Coupon>,
)
