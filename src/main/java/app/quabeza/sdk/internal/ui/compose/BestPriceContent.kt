/*
 * Renders the best-price comparison screen from BestPriceContentUiState, as either an empty-state
 * illustration or a scrolling list of price cards. The top-level composable keeps a local
 * copied-code value. A coupon tap in any card travels up through the list, sets that value and is
 * then forwarded to onCouponClick. The following composition shows a toast and calls
 * onCouponCopied until the ui state reports a copied code. Each card keeps its own expanded flag
 * for a coupon section that can only be opened on the current site's card when it has extra
 * savings. Other cards offer a go-to-site action that hands the navigation url and id to
 * onGoToSite.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.BorderStroke
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.showCopiedToast
import app.quabeza.sdk.internal.ui.viewmodel.BestPriceContentUiState

/**
 * Chooses between the empty state and the list, and owns the copied-code handshake between list
 * taps and the ui state.
 */
@Composable
fun BestPriceContent(
    modifier: Modifier,
    bottomPadding: Float,
    uiState: BestPriceContentUiState,
    onGoToSite: (String, String) -> Unit,
    onCouponClick: (String) -> Unit,
    onCouponCopied: (String?) -> Unit,
    onStartAutoApply: () -> Unit,
    onShowExtraSavings: (String) -> Unit,
) {
    // showCopiedToast takes the Context as an argument, so it is read from the composition here,
    // where composition locals are available.
    val context = LocalContext.current
    // Seeded from uiState.copiedCode only on first composition, because remember has no key; later
    // changes to uiState.copiedCode do not reset it, while taps in the list overwrite it through
    // the wrapped onCouponClick.
    var couponCopied by remember { mutableStateOf(uiState.copiedCode) }

    // A code was copied on this screen but the ui state has not recorded it yet
    couponCopied?.let {
        // This runs in the composable body, so it runs on every composition that reaches it while
        // couponCopied is set and uiState.copiedCode is null; once uiState.copiedCode holds any
        // code, a later tap on a different code shows no toast from here.
        if (uiState.copiedCode == null) {
            showCopiedToast(it, context)
            // Reports the code upward; only a non-null uiState.copiedCode stops this block from
            // running again.
            onCouponCopied(it)
        }
    }


    // The 16dp horizontal padding applies to both branches; vertical padding is zero, so top and
    // bottom gaps come from the list's leading item and trailing Spacer.
    Box(
        modifier = modifier.padding(horizontal = 16.dp, vertical = 0.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // An empty list swaps the whole screen for the illustration, and no list is composed, so
        // bottomPadding has no effect in that branch.
        if (uiState.bestPrices.isEmpty()) {
            BestPricesEmptyContent()
        } else {
            // The coupon callback is wrapped: the tapped code is stored in couponCopied first,
            // which invalidates this composable, so the check above sees it on the next
            // composition; the caller's onCouponClick still receives the same code, and the other
            // callbacks pass through unchanged.
            BestPricesListContent(bottomPadding, uiState.bestPrices, onGoToSite, onCouponClick = { code  ->
                couponCopied = code
                onCouponClick(code)
            }, onStartAutoApply, onShowExtraSavings)
        }
    }
}

/**
 * Lays out one BestPriceItem per entry in list order, 16dp apart, mapping each BestPriceUiState's
 * fields onto the item's parameters.
 */
@Composable
fun BestPricesListContent(
    bottomPadding: Float,
    prices: List<BestPriceUiState>,
    onGoToSite: (String, String) -> Unit,
    onCouponClick: (String) -> Unit,
    onStartAutoApply: () -> Unit,
    onShowExtraSavings: (String) -> Unit,
) {
    LazyColumn(
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The leading item is spacerComposable, so the first card starts one 16dp gap plus that
        // item's height below the top.
        item {
            spacerComposable()
        }
        // Items are addressed by index with no key, so each card's identity, including its
        // remembered expanded state, follows its position in prices rather than its id.
        items(prices.size) {
            val item = prices[it]
            // title receives item.id, which is also what onGoToSite and onShowExtraSavings get;
            // lowestPrice receives item.price as the large text, price receives item.brandName as
            // the smaller line beneath, showButton receives isAutoApplyAvailable and coupons
            // receives extraSavings.
            BestPriceItem(
                title = item.id,
                highlighted = item.isBestPrice,
                isCurrentSite = item.isCurrentSite,
                lowestPrice = item.price,
                url = item.navigationUrl,
                price = item.brandName,
                imageUrl = item.brandImageUrl,
                hasExtraSavings = item.hasExtraSavings,
                showButton = item.isAutoApplyAvailable,
                coupons = item.extraSavings,
                onGoToSite = onGoToSite,
                onCouponClick = onCouponClick,
                onStartAutoApply = onStartAutoApply,
                onShowExtraSavings = onShowExtraSavings
            )
            // Only the last index adds this Spacer. bottomPadding is a plain Float read as dp, so
            // 40f yields 16 + 40 = 56dp of room after the final card.
            if (it == prices.size - 1) Spacer(
                modifier = Modifier.height(
                    16.dp + bottomPadding.dp
                )
            )
        }
    }
}

/**
 * A centered column of illustration, title and supporting text; the 64dp, 58dp and 4dp spacers set
 * the vertical spacing from the top.
 */
@Composable
fun BestPricesEmptyContent() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally

    ) {
        Spacer(modifier = Modifier.height(64.dp))

        // A tint of Color.Unspecified draws the drawable in its own colors; the null
        // contentDescription marks it as decorative for accessibility.
        Icon(
            modifier = Modifier,
            painter = painterResource(R.drawable.best_price_empty_image),
            tint = Color.Unspecified,
            contentDescription = null
        )

        Spacer(modifier = Modifier.height(58.dp))

        Text(
            text = stringResource(R.string.best_price_empty_title),
            modifier = Modifier.fillMaxWidth(),
            fontSize = 18.sp,
            lineHeight = 25.sp,
            color = ExtendedTheme.colors.textPrimary,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyLarge
        )

        Spacer(modifier = Modifier.height(4.dp))

        Text(
            text = stringResource(R.string.best_price_empty_supporting_text),
            modifier = Modifier.fillMaxWidth(),
            color = ExtendedTheme.colors.textPrimary,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
/**
 * One price card, with an optional lowest-price label above it and a bordered box holding a header
 * row and an expandable coupon section. Callbacks fire only from clicks: onGoToSite(url, title),
 * onShowExtraSavings(title), onStartAutoApply, and onCouponClick through each CouponListItem's
 * onCopy.
 */
@Composable
fun BestPriceItem(
    title: String,
    highlighted: Boolean,
    isCurrentSite: Boolean,
    lowestPrice: String,
    url: String,
    price: String,
    imageUrl: String,
    hasExtraSavings: Boolean,
    showButton: Boolean,
    coupons: List<CouponUiState>,
    onGoToSite: (String, String) -> Unit,
    onCouponClick: (String) -> Unit,
    onStartAutoApply: () -> Unit,
    onShowExtraSavings: (String) -> Unit,
) {
    // A per-card expanded flag that starts collapsed; with plain remember inside a lazy item it is
    // dropped when the item leaves composition, for example when scrolled away, and the card comes
    // back collapsed.
    var showCoupons by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The label sits outside the bordered box with a 10dp gap, so a highlighted card is taller
        // by the label plus that gap.
        if (highlighted) {
            Column(
                modifier = Modifier.background(
                    color = ExtendedTheme.colors.highlight.copy(alpha = 0.4f),
                    RoundedCornerShape(8.dp)
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                    text = stringResource(R.string.best_price_lowest_price),
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium,
                    color = ExtendedTheme.colors.textSecondary
                )
            }
            Spacer(
                modifier = Modifier.height(10.dp)
            )
        }
        // The border uses the highlight color for the best-price card and the outline color
        // otherwise; the 1dp width and 6dp corners are the same in both cases.
        Box(
            modifier = Modifier.border(
                width = 1.dp,
                color = if (highlighted) ExtendedTheme.colors.highlight else ExtendedTheme.colors.outline,
                shape = RoundedCornerShape(6.dp)
            ),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives this column the width left after the trailing badge or
                    // button is measured, so long text wraps here instead of pushing the action
                    // out of the row.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row {

                            // imageUrl is the entry's brandImageUrl, shown at a fixed 48dp with
                            // 5dp rounded corners and an outline-colored border.
                            AsyncImage(
                                Modifier,
                                configuration = ImageSizeConfiguration.Fixed(
                                    size = 48.dp
                                ),
                                shape = RoundedCornerShape(5.dp),
                                thumbnailUrl = imageUrl,
                                Color.Transparent,
                                borderColor = ExtendedTheme.colors.outline,
                            )

                            Spacer(
                                modifier = Modifier.width(12.dp)
                            )

                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {

                                Text(
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    text = lowestPrice,
                                    style = MaterialTheme.typography.titleLarge,
                                    color = ExtendedTheme.colors.textPrimary
                                )
                                Text(
                                    text = price,
                                    fontWeight = FontWeight.Medium,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = ExtendedTheme.colors.textSecondary
                                )
                            }

                        }
                        // The toggle needs both conditions, and showCoupons can only change here,
                        // so a card that is not the current site or has no extra savings never
                        // shows the coupon section or the auto-apply button below.
                        if (hasExtraSavings) {
                            if (isCurrentSite) {
                                Spacer(
                                    modifier = Modifier.height(14.dp)
                                )
                                Row(
                                    modifier = Modifier.clickable {
                                        // The toggle happens first, so onShowExtraSavings fires on
                                        // the click that opens the list.
                                        showCoupons = !showCoupons
                                        // Closing the list calls nothing; each reopening reports
                                        // again, so opening twice gives two onShowExtraSavings
                                        // calls with the same id.
                                        if (showCoupons) {
                                            onShowExtraSavings(title)
                                        }
                                    },
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = stringResource(R.string.best_price_add_extra_savings),
                                        color = ExtendedTheme.colors.textPrimary,
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                    // The chevron points up while expanded and down while
                                    // collapsed, read from the same showCoupons flag.
                                    Icon(
                                        painter =
                                            if (showCoupons)
                                                painterResource(R.drawable.chevron_up)
                                            else
                                                painterResource(R.drawable.chevron_down),
                                        contentDescription = null,
                                        modifier = Modifier.size(24.dp),
                                        tint = ExtendedTheme.colors.textPrimary
                                    )
                                }
                            }
                        }
                    }
                    // The right side of the header shows exactly one of two things: a
                    // non-clickable current-site badge or the go-to-site action.
                    if (isCurrentSite) {
                        Box(
                            modifier = Modifier
                                .background(color = ExtendedTheme.colors.outline, RoundedCornerShape(2.dp)),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp),
                                text = stringResource(R.string.best_price_current_site),
                                fontWeight = FontWeight.Medium,
                                style = MaterialTheme.typography.bodySmall,
                                color = ExtendedTheme.colors.badgeText
                            )
                        }

                    } else {
                        // A highlighted card gets a filled accent background with onAccent icon
                        // and text; other cards use accent for the icon and text without that
                        // fill, and the 1dp accent border is drawn in both cases.
                        Row(
                            modifier = Modifier
                                .background(
                                    color = if (highlighted) ExtendedTheme.colors.accent else Color.Unspecified,
                                    RoundedCornerShape(4.dp)
                                )
                                .border(width = 1.dp, color = ExtendedTheme.colors.accent)
                                .clickable {
                                    // Passes the entry's navigationUrl and id, in that order.
                                    onGoToSite(url, title)
                                },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                modifier = Modifier
                                    .padding(vertical = 6.dp)
                                    .padding(start = 6.dp),
                                painter = painterResource(R.drawable.external_link_icon),
                                contentDescription = null,
                                tint = if (highlighted) ExtendedTheme.colors.onAccent else ExtendedTheme.colors.accent,
                            )
                            Text(
                                modifier = Modifier.padding(end = 6.dp),
                                text = stringResource(R.string.best_price_go_to_site),
                                fontWeight = FontWeight.Medium,
                                style = MaterialTheme.typography.bodySmall,
                                color = if (highlighted) ExtendedTheme.colors.onAccent else ExtendedTheme.colors.accent
                            )
                        }
                    }
                }

                // This sits below the header row but inside the same bordered box, so the border
                // grows to enclose the button and coupons.
                if (showCoupons) {
                    // The auto-apply button appears only when isAutoApplyAvailable is true and is
                    // placed above the coupon rows; its label comes from tryAllLabelComposable.
                    if (showButton) {
                        OutlinedButton(
                            onClick = onStartAutoApply,
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(4.dp),
                            border = BorderStroke(1.dp, ExtendedTheme.colors.accent)
                        ) {
                            tryAllLabelComposable()
                        }
                    }
                    // Dividers go between rows only: with three coupons, indexes 0 and 1 get one
                    // and index 2 does not, and an empty list renders no rows. When reached
                    // through BestPriceContent, onCopy is the wrapper that also sets couponCopied
                    // there.
                    coupons.forEachIndexed { index, coupon ->
                        CouponListItem(
                            title = coupon.title,
                            description = coupon.description,
                            code = coupon.code,
                            isCopied = coupon.isCopied,
                            showDivider = index < coupons.size - 1,
                            onCopy = onCouponClick
                        )
                    }
                }
            }
        }
    }
}
