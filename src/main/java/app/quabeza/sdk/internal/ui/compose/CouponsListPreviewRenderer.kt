/*
 * Renders CouponsListContent inside a full-size themed background box whose bottom corners are
 * rounded by 12 dp. It uses a CouponsUiState of two coupons built inline. The two coupons differ
 * only in their text and in hasCode, which is false for the first and true for the second, so both
 * forms appear together. All three callbacks are empty lambdas.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.quabeza.sdk.internal.ui.viewmodel.CouponsUiState

private val couponsListPreviewRenderer = @Composable {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                ExtendedTheme.colors.background,
                RoundedCornerShape(
                    bottomEnd = 12.dp,
                    bottomStart = 12.dp
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        val coupon1 = CouponUiState(
            id = "1",
            title = "Coupon Title 1",
            description = "This is a description for coupon 1.",
            shortcut = "CODE123",
            hasCode = false
        )

        val coupon2 = CouponUiState(
            id = "2",
            title = "Coupon Title 2",
            description = "This is a description for coupon 2.",
            shortcut = "CODE456",
            hasCode = true
        )

        // The coupons are passed positionally, so the list order coupon1 then coupon2 is the order
        // the state holds.
        val uiState = CouponsUiState(listOf(coupon1, coupon2))

        CouponsListContent(
            couponsUiState = uiState,
            onTryAllCoupons = {},
            onShowCoupon = {},
            onShowCopyCouponPopup = {}
        )
    }
}
