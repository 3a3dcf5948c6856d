/*
 * Renders a full-size popup with a header, one content area per tab and a floating pill-shaped tab
 * bar that switches between coupon, best-price and alternate-product views. Three StateFlows
 * supply the UI states. They are collected with lifecycle awareness and passed down to the content
 * composables, while user actions are forwarded to the caller through callbacks. The selected tab
 * lives in local Compose state seeded from the selectedTab argument. The measured height of the
 * tab bar is fed back as bottom padding to the content views.
 */
package app.quabeza.sdk.internal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.compose.AlternateProductsContent
import app.quabeza.sdk.internal.ui.compose.AppIcon
import app.quabeza.sdk.internal.ui.compose.BestPriceContent
import app.quabeza.sdk.internal.ui.compose.CouponsListContent
import app.quabeza.sdk.internal.ui.compose.ExtendedTheme
import app.quabeza.sdk.internal.ui.viewmodel.AlternateProductsUiState
import app.quabeza.sdk.internal.ui.viewmodel.BestPriceContentUiState
import app.quabeza.sdk.internal.ui.viewmodel.CouponsUiState
import kotlinx.coroutines.flow.StateFlow

/**
 * Apart from its own tab selection and the tab-bar height, this composable leaves every side
 * effect to the caller through the supplied lambdas. extraCount is converted with toDp(), so it is
 * read as a pixel amount and reserved as empty space below the popup.
 */
@Composable
internal fun SdkPopup(
    title: String = "Program Name",
    couponsUiStateFlow: StateFlow<CouponsUiState>,
    bestPriceContentUiStateFlow: StateFlow<BestPriceContentUiState>,
    alternateProductsUiStateFlow: StateFlow<AlternateProductsUiState>,
    selectedTab: SelectedTab = SelectedTab.Coupons,
    extraCount: Int = 0,
    onAlternatesTabShown: () -> Unit,
    onTabSelected: (SelectedTab) -> Unit,
    onCouponsListCouponClick: (couponCode: String) -> Unit,
    onBestPriceCouponClick: (couponCode: String) -> Unit,
    onCouponCopied: (couponCode: String?) -> Unit,
    onGoToSite: (onlineStoreId: String, url: String?) -> Unit,
    onGoToAlternateProduct: (productId: String, url: String?) -> Unit,
    onShowExtraSavings: (bestPriceItemId: String) -> Unit,
    onStartAutoApply: () -> Unit = {},
    onClose: () -> Unit = {},
    onCopyFinished: () -> Unit = {},
) {
    // Captured once and reused both for converting extraCount from pixels and for converting the
    // tab bar's measured pixel height into dp.
    val density = LocalDensity.current
    // remember has no key, so only the selectedTab value from the first composition is used. Later
    // changes to that argument do not move the selection, which from then on changes only through
    // taps on the tab bar.
    var localSelectedTab by remember { mutableStateOf(selectedTab) }


    // With extraCount = 96 at density 2.0 the bottom padding is 48.dp. Because padding comes
    // before background in the chain, that strip is left without the popup background colour.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = with(density) { extraCount.toDp() })
            .background(color = ExtendedTheme.colors.popupBackground),
        contentAlignment = Alignment.TopStart,
    ) {
        // Height of the bottom tab bar, used as bottom padding for the tab contents
        var sizeDp by remember { mutableStateOf(0.dp) }

        // Holds two overlapping bottom-aligned children, the card column and the tab bar. The tab
        // bar is declared later, so it is drawn over the card.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Collected at this level because both the alternates content and the tab bar's
            // hasAlternates check read it.
            val alternateProductsUiState by alternateProductsUiStateFlow.collectAsStateWithLifecycle()

            // The card takes 85% of the inner box's height, and that box is itself inset by 8.dp
            // on every side. The area above the card shows the popup background.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .fillMaxHeight(.85f)
                    .padding(horizontal = 8.dp)
                    .background(
                        color = Color(color = 0xFFF3F2FF),
                        shape = RoundedCornerShape(12.dp)
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // SpaceBetween keeps the icon and title at the start and pushes the close icon to
                // the far end. A long title is cut to one line and ellipsized.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppIcon(modifier = Modifier.size(28.dp))

                        Spacer(modifier = Modifier.width(8.dp))

                        Text(
                            text = title,
                            color = Color.Black,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }

                    // The clickable modifier sits on the icon itself, so the touch area is only
                    // the icon's own size.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        tint = ExtendedTheme.colors.closeIconTint,
                        modifier = Modifier
                            .clickable(onClick = onClose)
                    )
                }

                // Fills the rest of the card below the header. Only its bottom corners are
                // rounded, so it meets the header flush.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            color = ExtendedTheme.colors.contentBackground,
                            shape = RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp)
                        )
                ) {
                    val couponsUiState by couponsUiStateFlow.collectAsStateWithLifecycle()

                    // The coupons and best-price views stay in composition on every tab and are
                    // shrunk to 0.dp when not selected, so whatever state they hold in composition
                    // survives tab switches. In the copy callback, onCouponCopied always runs
                    // before onCopyFinished.
                    CouponsListContent(
                        modifier = Modifier
                            .then(if (localSelectedTab == SelectedTab.Coupons) Modifier.fillMaxSize() else Modifier.size(0.dp)),
                        padding = sizeDp,
                        uiState = couponsUiState,
                        onCouponClick = onCouponsListCouponClick,
                        onCouponCopied = {
                            onCouponCopied(it)
                            onCopyFinished()
                        },
                        onStartAutoApply = onStartAutoApply
                    )

                    val bestPriceUiState by bestPriceContentUiStateFlow.collectAsStateWithLifecycle()

                    // Hidden the same way as the coupons list. bottomPadding receives
                    // sizeDp.value, the bare dp number as a Float, e.g. 56f for a 56.dp bar,
                    // rather than a Dp.
                    BestPriceContent(
                        modifier = Modifier
                            .then(if (localSelectedTab == SelectedTab.BestPrice) Modifier.fillMaxSize() else Modifier.size(0.dp)),
                        bottomPadding = sizeDp.value,
                        uiState = bestPriceUiState,
                        onGoToSite = onGoToSite,
                        onCouponClick = onBestPriceCouponClick,
                        onCouponCopied = {
                            onCouponCopied(it)
                            onCopyFinished()
                        },
                        onStartAutoApply = onStartAutoApply,
                        onShowExtraSavings = onShowExtraSavings
                    )

                    // Unlike the other two views, alternates content is composed only while its
                    // tab is selected. It leaves composition, and loses its state, whenever
                    // another tab is picked.
                    if (localSelectedTab == SelectedTab.AlternativeProducts) {
                        AlternateProductsContent(
                            modifier = Modifier.fillMaxSize(),
                            padding = sizeDp,
                            uiState = alternateProductsUiState,
                            onGoToProduct = onGoToAlternateProduct
                        )

                        // Keyed on Unit, the effect runs once each time this branch enters
                        // composition. So onAlternatesTabShown fires on every switch to the
                        // alternates tab, including a first composition that starts on it, but not
                        // on recompositions while the tab stays selected.
                        LaunchedEffect(Unit) {
                            onAlternatesTabShown()
                        }
                    }
                }
            }


            // The tab bar's height is measured after layout and stored in sizeDp. This triggers a
            // recomposition that pads the content views, so on the first frame the padding is
            // still 0.dp. For example, a 112 px bar at density 2.0 gives 56.dp. The 85% alpha
            // background lets the content show through underneath.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 4.dp)
                    .wrapContentWidth()
                    .background(
                        color = ExtendedTheme.colors.navigationBarBackground
                            .copy(alpha = .85f), shape = RoundedCornerShape(100.dp)
                    )
                    .onGloballyPositioned { coordinates ->
                        sizeDp = with(density) { coordinates.size.height.toDp() }
                    },
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top,
            ) {
                // The alternates tab is offered only when the list is non-empty. With two tabs the
                // outer spacing is 16.dp, and with three it tightens to 8.dp. couponsSpacing is
                // applied as start padding on the first item, and bestPriceSpacing as end padding
                // on the second.
                val hasAlternates = alternateProductsUiState.alternateProducts.isNotEmpty()
                val couponsSpacing = if (hasAlternates) {
                    8.dp
                } else 16.dp
                val bestPriceSpacing = if (hasAlternates) {
                    8.dp
                } else 16.dp

                // Each tap first updates the local selection, which switches the visible content,
                // and then reports the new tab to the caller through onTabSelected.
                NavigationItem(
                    modifier = Modifier.padding(start = couponsSpacing),
                    label = stringResource(R.string.quabeza_coupons_tab_name),
                    painter = painterResource(id = R.drawable.quabeza_coupon_tag_nav_icon),
                    selected = localSelectedTab is SelectedTab.Coupons,
                    onTap = {
                        localSelectedTab = SelectedTab.Coupons
                        onTabSelected(SelectedTab.Coupons)
                    }
                )
                NavigationItem(
                    modifier = Modifier.padding(end = bestPriceSpacing),
                    label = stringResource(R.string.quabeza_best_price_tab_name),
                    painter = painterResource(id = R.drawable.quabeza_best_price_nav_icon),
                    selected = localSelectedTab is SelectedTab.BestPrice,
                    onTap = {
                        localSelectedTab = SelectedTab.BestPrice
                        onTabSelected(SelectedTab.BestPrice)
                    }
                )
                // Present only when hasAlternates. Its 8.dp end padding matches the 8.dp start
                // padding the coupons item gets in that case, so the first and last items have
                // equal outer spacing.
                if (hasAlternates) {
                    NavigationItem(
                        modifier = Modifier.padding(end = 8.dp),
                        label = stringResource(R.string.quabeza_alternate_tab_name),
                        painter = painterResource(id = R.drawable.quabeza_alt_nav_icon),
                        selected = localSelectedTab is SelectedTab.AlternativeProducts,
                        onTap = {
                            localSelectedTab = SelectedTab.AlternativeProducts
                            onTabSelected(SelectedTab.AlternativeProducts)
                        }
                    )
                }
            }
        }
    }
}
