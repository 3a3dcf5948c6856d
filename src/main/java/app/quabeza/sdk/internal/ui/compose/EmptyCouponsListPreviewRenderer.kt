/*
 * Renders CouponsListContent with an empty coupon list inside a full-size background box rounded
 * at its two bottom corners. This gives the zero-coupon case of the list.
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

private val emptyCouponsListPreviewRenderer = @Composable {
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
        // The three handlers are empty lambdas, so any tap on the list changes nothing.
        CouponsListContent(
            couponsUiState = CouponsUiState(emptyList()),
            onTryAllCoupons = {},
            onShowCoupon = {},
            onShowCopyCouponPopup = {}
        )
    }
}
