/*
 * Supplies a 24dp spacer for lazy lists and two previews of BestPriceContent. Both previews use
 * the same full-size Box, filled with the surface colour and rounded at the bottom corners. Both
 * call BestPriceContent with positional arguments: Modifier.fillMaxSize(), 0.dp, a state, one
 * two-parameter lambda and three lambdas with no parameters, all of which do nothing. The only
 * difference between the previews is the state: one lists three hand-built offers, and the other
 * uses BestPriceContentUiState with every field at its default.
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

import app.quabeza.sdk.internal.ui.viewmodel.BestPriceContentUiState

@Suppress("TestFunctionName")
object ComposableSingletonsBestPriceContent {
    /**
     * The spacer's LazyItemScope receiver lets it be passed directly as the content of a lazy list
     * item. It has the same 24dp height as the spacer in the coupons list object.
     */
    val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(24.dp))
    }

    // Preview with three sample offers, one of them carrying coupons
    val previewWithItems: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    ExtendedTheme.colors.surface,
                    RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp),
                ),
        ) {
            // The arguments are positional, so their order must match BestPriceContent's
            // parameters; swapping two of the trailing lambdas would still compile if their types
            // match. The offers are chosen to cover different flag combinations. Offer 1 has
            // couponUsed set to true, hasCoupons set to false and no coupons list. Offer 2 has
            // hasCoupons set to true and two coupons, one of them used. Offer 3 has neither and is
            // the only offer with isCurrentlyBestPrice set to false. The price field holds plain
            // decimals such as "120.12", while priceFormatted holds display text that is not
            // uniform, such as "$100.0" and "$150".
            BestPriceContent(
                Modifier.fillMaxSize(),
                0.dp,
                BestPriceContentUiState(
                    items = listOf(
                        BestPriceUiState(
                            id = "1",
                            couponUsed = true,
                            hasCoupons = false,
                            price = "100.00",
                            priceFormatted = "$100.0",
                            linkUrl = "https://example.com",
                            sellerName = "Example Brand",
                            sellerImageUrl = "https://example.com/image.png",
                            isCurrentlyBestPrice = true,
                        ),
                        BestPriceUiState(
                            id = "2",
                            couponUsed = false,
                            hasCoupons = true,
                            price = "120.12",
                            priceFormatted = "$120.12",
                            linkUrl = "https://example.com/another",
                            sellerName = "Another Brand",
                            sellerImageUrl = "https://example.com/another_image.png",
                            isCurrentlyBestPrice = true,
                            coupons = listOf<CouponUiState>(
                                CouponUiState(
                                    id = "1",
                                    title = "10% off",
                                    description = "Use code SAVE10 for 10% off your order.",
                                    code = "SAVE10",
                                    isUsed = false,
                                ),
                                CouponUiState(
                                    id = "2",
                                    title = "Free Shipping",
                                    description = "Get free shipping on orders over $50.",
                                    code = "FREESHIP",
                                    isUsed = true,
                                ),
                            ),
                        ),
                        BestPriceUiState(
                            id = "3",
                            couponUsed = false,
                            hasCoupons = false,
                            price = "150.00",
                            priceFormatted = "$150",
                            linkUrl = "https://example.com/yet_another",
                            sellerName = "Yet Another Brand",
                            sellerImageUrl = "https://example.com/yet_another_image.png",
                            isCurrentlyBestPrice = false,
                        ),
                    ),
                ),
                { _, _ -> },
                {},
                {},
                {},
            )
        }
    }

    // Preview with the default (empty) state
    val previewEmpty: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    ExtendedTheme.colors.surface,
                    RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp),
                ),
        ) {
            // No arguments are given, so everything this preview shows comes from the defaults
            // declared in BestPriceContentUiState.
            BestPriceContent(
                Modifier.fillMaxSize(),
                0.dp,
                BestPriceContentUiState(),
                { _, _ -> },
                {},
                {},
                {},
            )
        }
    }
}
