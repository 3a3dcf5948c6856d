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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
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
 * One fixed-width item of the bottom navigation row: an icon inside a pill that is filled only
 * when selected, with the label underneath. The whole column is the tap target.
 */
@Composable
internal fun NavigationItem(
    modifier: Modifier = Modifier,
    label: String,
    painter: Painter,
    selected: Boolean,
    onTap: () -> Unit,
) {
    // The fixed 88.dp width makes the three items 264.dp together; with the 8.dp start and end
    // padding on the outer items, the row wraps to 280.dp.
    Column(
        modifier = modifier
            .width(88.dp)
            .padding(vertical = 4.dp)
            .clickable(onClick = onTap),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .then(
                    if (selected) {
                        Modifier
                            .background(
                                color = ExtendedTheme.colors.accent,
                                shape = RoundedCornerShape(100.dp),
                            )
                    } else {
                        Modifier
                    },
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Selected items use the lighter tint and unselected ones the muted tint. The label
            // below uses the same pair so icon and text always match.
            val iconColor = if (selected) Color(0xffe3e1ff) else Color(0xff918fb9)
            Icon(
                painter = painter,
                contentDescription = label,
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .align(Alignment.Center)
                    .size(24.dp),
                tint = iconColor,
            )
        }
        val textColor = if (selected) Color(0xffe3e1ff) else Color(0xff918fb9)
        Text(
            text = label,
            color = textColor,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Full-screen popup with a scrim, a card holding a header and three tab contents, and a bottom
 * navigation row that switches between them. Tab selection is kept locally and also reported
 * through onTabSelected.
 */
@Composable
internal fun SdkPopup(
    title: String,
    couponsFlow: StateFlow<CouponsUiState>,
    bestPriceFlow: StateFlow<BestPriceContentUiState>,
    alternativesFlow: StateFlow<AlternateProductsUiState>,
    selectedTab: SelectedTab,
    bottomPadding: Int,
    onTabSelected: (SelectedTab) -> Unit,
    onCouponsSelected: (SelectedTab?) -> Unit,
    onBestPriceSelected: (SelectedTab?) -> Unit,
    onCouponTapped: (String?) -> Unit,
    onBestPriceAction: (IndexedValue<Coupon>, Int) -> Unit,
    onAlternativesAction: (IndexedValue<AlternateProduct>, Int) -> Unit,
    onDismiss: () -> Unit,
    onSelectionChanged: (Boolean?) -> Unit,
    onClose: () -> Unit,
) {
    val density = LocalDensity.current
    // selectedTab only seeds this state on first composition. Later changes to the parameter do
    // not reset it; after that, only the tab taps below change which tab is shown.
    var expandedFabSelectedTab by remember {
        mutableStateOf(selectedTab)
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = with(density) { bottomPadding.toDp() })
            .background(ExtendedTheme.colors.scrim),
        contentAlignment = Alignment.TopStart,
    ) {
        // Height of the bottom navigation bar, measured once it is laid out
        var expandedFabButtonsHeight by remember {
            // Stays 0.dp until the navigation row has been laid out once, so the content
            // composables get 0.dp on the first frame and recompose once the real height is known.
            mutableStateOf(0.dp)
        }
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .fillMaxHeight(.85f)
                    .padding(horizontal = 8.dp)
                    .background(
                        color = Color(0xfff3f2ff),
                        shape = RoundedCornerShape(12.dp),
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppIcon(modifier = Modifier.size(28.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(
                            title,
                            color = Color.Black,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                    // Closing is left to onClose; this composable does not hide itself.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        modifier = Modifier.clickable(onClick = onClose),
                        tint = ExtendedTheme.colors.iconTint,
                    )
                }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            color = ExtendedTheme.colors.contentBackground,
                            shape = RoundedCornerShape(
                                bottomEnd = 12.dp,
                                bottomStart = 12.dp,
                            ),
                        ),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Inactive tabs stay composed but are collapsed to zero size
                    val couponsUiState by couponsFlow.collectAsStateWithLifecycle()
                    // Because all three tabs remain in the composition, all three flows keep being
                    // collected whatever tab is selected.
                    CouponsListContent(
                        modifier = if (expandedFabSelectedTab == SelectedTab.Coupons) {
                            Modifier.fillMaxSize()
                        } else {
                            Modifier.size(0.dp)
                        },
                        popupContainerSize = expandedFabButtonsHeight,
                        uiState = couponsUiState,
                        onTabSelected = onCouponsSelected,
                        onCouponTapped = {
                            onCouponTapped(it)
                            onClose()
                        },
                        onDismiss = onDismiss,
                    )
                    val bestPriceUiState by bestPriceFlow.collectAsStateWithLifecycle()
                    BestPriceContent(
                        modifier = if (expandedFabSelectedTab == SelectedTab.BestPrice) {
                            Modifier.fillMaxSize()
                        } else {
                            Modifier.size(0.dp)
                        },
                        popupContainerSize = expandedFabButtonsHeight,
                        uiState = bestPriceUiState,
                        onAction = onBestPriceAction,
                        onTabSelected = onBestPriceSelected,
                        onCouponTapped = {
                            onCouponTapped(it)
                            onClose()
                        },
                        onDismiss = onDismiss,
                        onSelectionChanged = onSelectionChanged,
                    )
                    val alternativeProductsUiState by alternativesFlow.collectAsStateWithLifecycle()
                    AlternateProductsContent(
                        modifier = if (expandedFabSelectedTab == SelectedTab.AlternativeProducts) {
                            Modifier.fillMaxSize()
                        } else {
                            Modifier.size(0.dp)
                        },
                        popupContainerSize = expandedFabButtonsHeight,
                        uiState = alternativeProductsUiState,
                        onAction = onAlternativesAction,
                    )
                }
            }
            // Declared after the content column in the same Box, so it is drawn on top of the
            // card's bottom edge.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 4.dp)
                    .wrapContentWidth()
                    .background(
                        color = ExtendedTheme.colors.accent,
                        shape = RoundedCornerShape(100.dp),
                    )
                    .onGloballyPositioned { layoutCoordinates ->
                        val height = layoutCoordinates.size.height
                        // Converts pixels to dp with the current density, e.g. 168 px at density
                        // 2.0 gives 84.dp. Writing this state triggers recomposition of every
                        // content composable that reads it as popupContainerSize.
                        expandedFabButtonsHeight = with(density) { height.toDp() }
                    },
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top,
            ) {
                NavigationItem(
                    modifier = Modifier.padding(start = 8.dp),
                    label = stringResource(R.string.coupons_tab_name),
                    painter = painterResource(R.drawable.coupon_tag_nav_icon),
                    selected = expandedFabSelectedTab is SelectedTab.Coupons,
                ) {
                    // Local state is updated first so the highlighted item and visible content
                    // switch even if the callback does nothing; onTabSelected only reports the
                    // change.
                    expandedFabSelectedTab = SelectedTab.Coupons
                    onTabSelected(SelectedTab.Coupons)
                }
                NavigationItem(
                    label = stringResource(R.string.best_price_tab_name),
                    painter = painterResource(R.drawable.best_price_nav_icon),
                    selected = expandedFabSelectedTab is SelectedTab.BestPrice,
                ) {
                    expandedFabSelectedTab = SelectedTab.BestPrice
                    onTabSelected(SelectedTab.BestPrice)
                }
                NavigationItem(
                    modifier = Modifier.padding(end = 8.dp),
                    label = stringResource(R.string.alternate_tab_name),
                    painter = painterResource(R.drawable.alt_nav_icon),
                    selected = expandedFabSelectedTab is SelectedTab.AlternativeProducts,
                ) {
                    expandedFabSelectedTab = SelectedTab.AlternativeProducts
                    onTabSelected(SelectedTab.AlternativeProducts)
                }
            }
        }
    }
}
