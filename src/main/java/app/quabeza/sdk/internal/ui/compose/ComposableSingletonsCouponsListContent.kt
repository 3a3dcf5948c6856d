/*
 * Supplies a 24dp spacer for lazy lists and two previews of CouponsListContent. Both previews sit
 * in a full-size Box filled with the surface colour and rounded at the bottom corners. Both pass a
 * CouponsUiState by named arguments and give no-op lambdas for copy and details clicks. The states
 * share the same brand name and differ only in their coupons list.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.quabeza.sdk.internal.ui.viewmodel.CouponsUiState

/**
 * The suppression turns off the TestFunctionName inspection for the composable lambdas held in
 * this object.
 */
@Suppress("TestFunctionName")
object ComposableSingletonsCouponsListContent {
    /**
     * The spacer's LazyItemScope receiver lets it be used directly as lazy list item content. It
     * matches the 24dp spacer in the best price object.
     */
    val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(24.dp))
    }

    // Preview with two sample coupons
    val previewWithCoupons: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    ExtendedTheme.colors.surface,
                    RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp),
                ),
        ) {
            // The two sample coupons differ in isUsed, one false and one true, so the preview
            // passes both values. Their ids and codes are distinct.
            CouponsListContent(
                state = CouponsUiState(
                    brandName = "Brand Name",
                    coupons = listOf<CouponUiState>(
                        CouponUiState(
                            id = "1",
                            title = "Coupon Title 1",
                            description = "This is a description for coupon 1.",
                            code = "CODE123",
                            isUsed = false,
                        ),
                        CouponUiState(
                            id = "2",
                            title = "Coupon Title 2",
                            description = "This is a description for coupon 2.",
                            code = "CODE456",
                            isUsed = true,
                        ),
                    ),
                ),
                onCouponCopyClicked = {},
                onCouponDetailsClicked = {},
            )
        }
    }

    // Preview without coupons
    val previewEmpty: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    ExtendedTheme.colors.surface,
                    RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp),
                ),
        ) {
            // The empty coupons list with the same brandName isolates the no-coupons case from the
            // populated preview above.
            CouponsListContent(
                state = CouponsUiState(
                    brandName = "Brand Name",
                    coupons = emptyList(),
                ),
                onCouponCopyClicked = {},
                onCouponDetailsClicked = {},
            )
        }
    }
}
