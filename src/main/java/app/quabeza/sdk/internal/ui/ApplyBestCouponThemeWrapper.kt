/*
 * Holds the dialog inputs and, when invoked as a composable, renders ApplyBestCouponContent inside
 * SdkTheme.
 */
package app.quabeza.sdk.internal.ui

import androidx.compose.runtime.Composable
import app.quabeza.sdk.internal.ui.compose.SdkTheme

internal class ApplyBestCouponThemeWrapper(
    private val couponTitle: String,
    private val couponCount: Int,
    private val onCouponSelected: (Unit) -> Unit,
    private val onApply: () -> Unit
) {
    @Composable
    operator fun invoke() {
        SdkTheme {
            // Arguments bind by position: couponCount becomes the bottom padding, onCouponSelected
            // the apply handler, and onApply the close handler.
            ApplyBestCouponContent(
                couponTitle,
                couponCount,
                onCouponSelected,
                onApply
            )
        }
    }
}
