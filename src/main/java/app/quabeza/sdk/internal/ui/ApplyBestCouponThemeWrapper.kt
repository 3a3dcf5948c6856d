package app.quabeza.sdk.internal.ui

import androidx.compose.runtime.Composable
import app.quabeza.sdk.internal.ui.compose.SdkTheme

internal class ApplyBestCouponThemeWrapper(
    private val couponTitle: String,
    private val couponCount: Int,
    private val onCouponSelected: (Int) -> Unit,
    private val onApply: () -> Unit
) {
    @Composable
    operator fun invoke() {
        SdkTheme {
            ApplyBestCouponContent(
                couponTitle = couponTitle,
                couponCount = couponCount,
                onCouponSelected = onCouponSelected,
                onApply = onApply
            )
        }
    }
}
