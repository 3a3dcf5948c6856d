/*
 * Renders BestPriceContent inside a full-size background box whose bottom corners are rounded by
 * 12 dp. The content is fed a fixed list of three price entries that vary currentShop, isCheapest,
 * isMatch and their coupons. This shows the content with differing flags in a single render. All
 * five callbacks are empty lambdas, so taps and coupon actions change nothing.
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

private val bestPriceListPreviewRenderer = @Composable {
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
        // This entry is the current shop but not the cheapest, and it has no coupons. priceDecimal
        // and priceFormatted are independent strings, so the shown text is whatever priceFormatted
        // holds, here $100.0 beside a decimal of 100.00.
        val bestPrice = BestPriceUiState(
            id = "1",
            currentShop = true,
            isCheapest = false,
            priceDecimal = "100.00",
            priceFormatted = "$100.0",
            storeUrl = "https://example.com",
            storeName = "Example Brand",
            brandImageUrl = "https://example.com/image.png",
            isMatch = true,
            hasCoupons = false,
            coupons = emptyList(),
        )
        // This is the entry flagged cheapest, and it carries two coupons, one with hasCode false
        // and one with hasCode true. hasCoupons is set to true to agree with the non-empty list.
        val anotherBestPrice = BestPriceUiState(
            id = "2",
            currentShop = false,
            isCheapest = true,
            priceDecimal = "120.12",
            priceFormatted = "$120.12",
            storeUrl = "https://example.com/another",
            storeName = "Another Brand",
            brandImageUrl = "https://example.com/another_image.png",
            isMatch = true,
            hasCoupons = true,
            coupons = listOf(
                CouponUiState(
                    id = "1",
                    title = "10% off",
                    description = "Use code SAVE10 for 10% off your order.",
                    shortcut = "SAVE10",
                    hasCode = false,
                ),
                CouponUiState(
                    id = "2",
                    title = "Free Shipping",
                    description = "Get free shipping on orders over $50.",
                    shortcut = "FREESHIP",
                    hasCode = true,
                ),
            ),
        )
        // This is the only entry with isMatch false, and it is neither the current shop nor the
        // cheapest.
        val yetAnotherBestPrice = BestPriceUiState(
            id = "3",
            currentShop = false,
            isCheapest = false,
            priceDecimal = "150.00",
            priceFormatted = "$150",
            storeUrl = "https://example.com/yet_another",
            storeName = "Yet Another Brand",
            brandImageUrl = "https://example.com/yet_another_image.png",
            isMatch = false,
            hasCoupons = false,
            coupons = emptyList(),
        )
        // The list keeps the given order: current shop first, then cheapest, then the unmatched
        // entry.
        val uiState = BestPriceContentUiState(
            bestPrices = listOf(
                bestPrice,
                anotherBestPrice,
                yetAnotherBestPrice,
            )
        )
        BestPriceContent(
            modifier = Modifier.fillMaxSize(),
            uiState = uiState,
            itemSpacing = 0.dp,
            onShopNow = { _, _ -> },
            toggleCoupons = {},
            showCoupon = {},
            showCopyCouponPopup = {},
            copyCoupon = {},
        )
    }
}
