/*
 * Renders BestPriceContent inside a full-size background box whose two bottom corners are rounded
 * by 12 dp. The state is a BestPriceContentUiState built only from its constructor defaults.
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
import app.quabeza.sdk.internal.ui.viewmodel.BestPriceContentUiState

private val emptyBestPricePreviewRenderer = @Composable {
    Box(
        Modifier
            .fillMaxSize()
            .background(
                ExtendedTheme.colors.background,
                RoundedCornerShape(
                    bottomEnd = 12.dp,
                    bottomStart = 12.dp,
                )
            ),
        Alignment.TopStart,
    ) {
        // No bestPrices argument is passed, so whatever the constructor defaults to is what gets
        // shown. All five callbacks do nothing, and item spacing is zero.
        BestPriceContent(
            modifier = Modifier.fillMaxSize(),
            uiState = BestPriceContentUiState(),
            itemSpacing = 0.dp,
            onShopNow = { _, _ -> },
            toggleCoupons = {},
            showCoupon = {},
            showCopyCouponPopup = {},
            copyCoupon = {},
        )
    }
}
