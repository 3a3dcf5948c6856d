/*
 * Holds composable lambdas as properties of one object, so each is built once and callers always
 * get the same instance. Three are lazy-list item bodies: a header block for alternate products
 * and two top spacers for the best-price and coupon lists. One is the one-line popup text for the
 * floating button. The rest draw the alternate-products, best-price and coupons content and the
 * shrinking button from fixed sample state with callbacks that do nothing. None of them share
 * state beyond the theme colours and string resources they read when invoked inside composition.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.viewmodel.AlternateProductsUiState
import app.quabeza.sdk.internal.ui.viewmodel.BestPriceContentUiState
import app.quabeza.sdk.internal.ui.viewmodel.CouponsUiState

/**
 * Every member is a val set once when the object initialises, so reading a property twice yields
 * the identical lambda. Theme and resource lookups happen only when a lambda runs inside a
 * composition, not at initialisation.
 */
object ComposableSingletons {
    /**
     * The LazyItemScope receiver means this can only run as a lazy list item body. It emits a 22
     * dp spacer, the title, the supporting text and a 4 dp spacer, in that order. Title and
     * supporting text use different theme colours and weights so they read as two levels.
     */
    val alternateProductsHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.Companion.height(22.dp))
        Text(
            text = stringResource(R.string.quabeza_alternate_title),
            color = ExtendedTheme.colors.titleColor,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge
        )
        Text(
            text = stringResource(R.string.quabeza_alternate_supporting_text),
            color = ExtendedTheme.colors.supportingTextColor,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(
            modifier = Modifier.Companion.height(4.dp)
        )
    }
    /**
     * This and the coupons spacer are both 24 dp but are separate values. Either list's top gap
     * can change without touching the other.
     */
    val bestPriceTopSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.Companion.height(24.dp))
    }
    val couponsListTopSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.Companion.height(24.dp))
    }
    /**
     * The BoxScope receiver is what makes align available, which pins the text to the centre of
     * the end edge of the caller's box. The caller's modifier is extended rather than replaced,
     * and the padding is chained after alignment. With maxLines of 1 and ellipsis overflow, a
     * popup narrower than the string shows a truncated single line instead of wrapping.
     */
    val fabContentLambda: @Composable BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit =
        { modifier, fabStickEdge, paddingValues ->
            Text(
                modifier = modifier
                    .align(Alignment.CenterEnd)
                    .padding(paddingValues),
                text = stringResource(R.string.quabeza_fab_popup_code_copied),
                color = ExtendedTheme.colors.surfaceColor,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    /**
     * The box fills the space it is given and paints the surface colour with only the bottom two
     * corners rounded by 12 dp. Each of the following samples repeats this same wrapper.
     */
    val alternateProductsPreview: @Composable () -> Unit = {
        Box(
            modifier = Modifier.Companion
                .fillMaxSize()
                .background(
                    ExtendedTheme.colors.surfaceColor,
                    RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp)
                )
        ) {
            // The two items differ in every optional field. The first has a long brand name, a
            // logo and isInWishlist true. The second has an empty image string, a null brand_logo
            // and isInWishlist false. A price like "$10.00" stays literal text because a dollar
            // sign followed by a digit does not start a Kotlin string template. The trailing
            // lambda ignores both of its arguments.
            AlternateProductsContent(
                Modifier.Companion,
                0.dp,
                AlternateProductsUiState(
                    listOf(
                        AlternateProductUiState(
                            id = "1",
                            image = "https://example.com/product1.jpg",
                            title = "Product 1",
                            price = "$10.00",
                            brand_logo = "https://example.com/brandA.jpg",
                            brand = "Brand that has a very long name",
                            url = "https://example.com/product1",
                            isInWishlist = true
                        ),
                        AlternateProductUiState(
                            id = "2",
                            image = "",
                            title = "Product 2",
                            price = "$15.00",
                            brand_logo = null,
                            brand = "Brand B",
                            url = "https://example.com/product2",
                            isInWishlist = false
                        )
                    ),
                    3
                ),
            ) { _, _ -> }
        }
    }
    /**
     * Same wrapper with an empty item list. This sample and the next differ only in the second
     * AlternateProductsUiState argument, 3 here and 1 there.
     */
    val alternateProductsEmptyPreview: @Composable () -> Unit = {
        Box(
            modifier = Modifier.Companion
                .fillMaxSize()
                .background(
                    ExtendedTheme.colors.surfaceColor,
                    RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp)
                )
        ) {
            AlternateProductsContent(
                Modifier.Companion,
                0.dp,
                AlternateProductsUiState(emptyList(), 3),
            ) { _, _ -> }
        }
    }
    /**
     * Empty list again, with 1 instead of 3 as the second argument.
     */
    val alternateProductsEmptySecondPreview: @Composable () -> Unit = {
        Box(
            modifier = Modifier.Companion
                .fillMaxSize()
                .background(
                    ExtendedTheme.colors.surfaceColor,
                    RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp)
                )
        ) {
            AlternateProductsContent(
                Modifier.Companion,
                0.dp,
                AlternateProductsUiState(emptyList(), 1),
            ) { _, _ -> }
        }
    }
    val bestPricePreview: @Composable () -> Unit = {
        Box(
            modifier = Modifier.Companion
                .fillMaxSize()
                .background(
                    ExtendedTheme.colors.surfaceColor,
                    RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp)
                )
        ) {
            // The three entries are positional, so field meaning follows the BestPriceUiState
            // parameter order. The second and third booleans go true/false, false/true and
            // false/false across the entries, and the later boolean is false only on the third.
            // Only the second entry carries coupons: one with auto_apply false and one with true.
            // The \$ escape keeps the dollar sign as literal text before "1" just as before a
            // letter. The four trailing arguments are callbacks that do nothing.
            BestPriceContent(
                Modifier.Companion.fillMaxSize(),
                0.dp,
                BestPriceContentUiState(
                    listOf(
                        BestPriceUiState(
                            "1",
                            true,
                            false,
                            "100.00",
                            "\$100.0",
                            "https://example.com",
                            "Example Brand",
                            "https://example.com/image.png",
                            true,
                            emptyList(),
                        ),
                        BestPriceUiState(
                            "2",
                            false,
                            true,
                            "120.12",
                            "\$120.12",
                            "https://example.com/another",
                            "Another Brand",
                            "https://example.com/another_image.png",
                            true,
                            listOf(
                                CouponUiState(
                                    id = "1",
                                    name = "10% off",
                                    description = "Use code SAVE10 for 10% off your order.",
                                    code = "SAVE10",
                                    auto_apply = false
                                ),
                                CouponUiState(
                                    id = "2",
                                    name = "Free Shipping",
                                    description = "Get free shipping on orders over \$50.",
                                    code = "FREESHIP",
                                    auto_apply = true
                                )
                            ),
                        ),
                        BestPriceUiState(
                            "3",
                            false,
                            false,
                            "150.00",
                            "\$150",
                            "https://example.com/yet_another",
                            "Yet Another Brand",
                            "https://example.com/yet_another_image.png",
                            false,
                            emptyList(),
                        )
                    ),
                    2
                ),
                { _, _ -> },
                { },
                { },
                { },
            )
        }
    }
    val bestPriceEmptyPreview: @Composable () -> Unit = {
        Box(
            modifier = Modifier.Companion
                .fillMaxSize()
                .background(
                    ExtendedTheme.colors.surfaceColor,
                    RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp)
                )
        ) {
            // The list argument is null rather than an empty list, so this covers the case where
            // no list exists at all.
            BestPriceContent(
                Modifier.Companion.fillMaxSize(),
                0.dp,
                BestPriceContentUiState(null, 3),
                { _, _ -> },
                { },
                { },
                { },
            )
        }
    }
    val couponsListPreview: @Composable () -> Unit = {
        Box(
            modifier = Modifier.Companion
                .fillMaxSize()
                .background(
                    ExtendedTheme.colors.surfaceColor,
                    RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp)
                )
        ) {
            // Named arguments are used here, unlike the positional best-price call. The two
            // coupons are identical in shape except for their codes and auto_apply, false then
            // true.
            CouponsListContent(
                state = CouponsUiState(
                    listOf(
                        CouponUiState(
                            id = "1",
                            name = "Coupon Title 1",
                            description = "This is a description for coupon 1.",
                            code = "CODE123",
                            auto_apply = false
                        ),
                        CouponUiState(
                            id = "2",
                            name = "Coupon Title 2",
                            description = "This is a description for coupon 2.",
                            code = "CODE456",
                            auto_apply = true
                        )
                    ),
                    10
                ),
                onFirstClick = { },
                onSecondClick = { },
            )
        }
    }
    val couponsListEmptyPreview: @Composable () -> Unit = {
        Box(
            modifier = Modifier.Companion
                .fillMaxSize()
                .background(
                    ExtendedTheme.colors.surfaceColor,
                    RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp)
                )
        ) {
            // Empty coupon list with the same second argument, 10, as the populated sample. Only
            // the list content changes between the two.
            CouponsListContent(
                state = CouponsUiState(emptyList(), 10),
                onFirstClick = { },
                onSecondClick = { },
            )
        }
    }

    /**
     * Pairs the fixed FabConstants size with the copied-code popup lambda and destructures the
     * pair straight back. This keeps the call shaped exactly like the sample below, which gets its
     * pair from a function instead.
     */
    val fabWithShrinkingLambda: @Composable () -> Unit = {
        val (buttonSize, popupContent) = FabConstants.fabSize to fabContentLambda
        FabWithShrinkingContent(
            buttonSize = buttonSize,
            popupContent = popupContent,
            shouldShowButton = true,
            onButtonClicked = {},
        )
    }

    /**
     * couponsAvailableContent is called with a count of 10, and its result destructures into two
     * parts. These two parts replace the fixed size and copied-code text used above as the button
     * size and popup content.
     */
    val fabWithShrinkingOffsetLambda: @Composable () -> Unit = {
        val (buttonSize, popupContent) = couponsAvailableContent(couponAvailableCount = 10)
        FabWithShrinkingContent(
            buttonSize = buttonSize,
            popupContent = popupContent,
            shouldShowButton = true,
            onButtonClicked = {},
        )
    }
}
