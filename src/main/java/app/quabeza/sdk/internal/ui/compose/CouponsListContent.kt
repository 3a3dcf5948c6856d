/*
 * Renders a brand's coupon screen from a CouponsUiState. An empty coupon list shows the brand
 * header and an empty-state message. Otherwise a lazy list shows the header, an optional
 * auto-apply button and one row per coupon. A coupon click goes up through onCouponClick, and the
 * clicked code is also held in local remembered state. On a later composition in which the ui
 * state carries no copied code, that held code shows a copied toast and goes to onCouponCopied,
 * then is cleared.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.showCopiedToast
import app.quabeza.sdk.internal.ui.viewmodel.CouponsUiState

@Composable
fun CouponsListContent(
    modifier: Modifier = Modifier,
    padding: Dp = 0.dp,
    uiState: CouponsUiState,
    onCouponClick: (String) -> Unit,
    onCouponCopied: (String) -> Unit,
    onStartAutoApply: () -> Unit
) {
    val context = LocalContext.current
    Column(
        modifier = modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Code clicked in this list, reported as copied while the ui state holds no copied code
        val copiedCode = remember { mutableStateOf(uiState.copiedCode) }
        // Reading the state's value here ties this Column's composition to it, so the write made
        // by a click recomposes the Column and reaches the check below.
        val codeValue = copiedCode.value

        // The held code starts as the ui state's code at first composition. While the ui state
        // still has a code, the held one waits and is reported on the first recomposition after
        // that code turns null, unless a newer click has replaced it.
        if (uiState.copiedCode == null && codeValue != null) {
            showCopiedToast(code = codeValue, context = context)
            onCouponCopied(codeValue)
            // Reported once: a later reset of the ui state's code must not report it again.
            copiedCode.value = null
        }

        // Only a non-empty list reaches CouponsContent from here, so the padding argument is used
        // only in that branch.
        if (uiState.couponList.isEmpty()) {
            CouponListHeader(uiState.brandName, uiState.brandImageUrl)
            CouponsEmptyContent()
        } else {
            CouponsContent(
                bottomPadding = padding,
                title = uiState.brandName,
                imageUrl = uiState.brandImageUrl,
                coupons = uiState.couponList,
                showAutoApplyButton = uiState.isAutoApplyAvailable,
                onStartAutoApply = onStartAutoApply,
                onCouponClick = remember(onCouponClick) {
                    { couponCode ->
                        copiedCode.value = couponCode
                        // remember keyed on onCouponClick keeps this lambda across recompositions
                        // until the caller passes a different callback. The local code is stored
                        // before the caller's callback runs.
                        onCouponClick(couponCode)
                    }
                }
            )
        }
    }
}

@Composable
fun CouponListHeader(title: String, imageUrl: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 32dp circular brand image drawn over a light gray fill, followed by an 8dp gap and the
        // brand name, all vertically centered in a full-width row.
        AsyncImage(
            modifier = Modifier,
            configuration = ImageSizeConfiguration.Fixed(32.dp),
            shape = CircleShape,
            thumbnailUrl = imageUrl,
            backgroundColor = Color(0xFFE3E3E5)
        )

        Spacer(modifier = Modifier.width(8.dp))

        Text(
            text = title,
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.SemiBold,
            color = ExtendedTheme.colors.textPrimary
        )
    }
}

@Composable
fun CouponsContent(
    bottomPadding: Dp,
    title: String,
    imageUrl: String,
    coupons: List<CouponUiState>,
    showAutoApplyButton: Boolean,
    onStartAutoApply: () -> Unit,
    onCouponClick: (String) -> Unit
) {
    // OutlinedButton lays its content out in a row, hence the RowScope receiver; the content is
    // only the localized auto-apply label in button text color.
    val couponsListTitleComposable: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.coupons_enable_auto_apply_button),
            style = MaterialTheme.typography.titleLarge,
            color = ExtendedTheme.colors.textOnButton
        )
    }

    // Calling this LazyListScope extension inside the LazyColumn builder adds one 32dp spacer item
    // between the header or button and the coupons.
    val couponsSpacerComposable: LazyListScope.() -> Unit = {
        item {
            Spacer(modifier = Modifier.height(32.dp))
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize()
    ) {
        item {
            CouponListHeader(title, imageUrl)
        }

        if (showAutoApplyButton) {
            // The 24dp spacer and the button share one lazy item, so both appear only when
            // auto-apply is available.
            item {
                Spacer(modifier = Modifier.height(24.dp))

                OutlinedButton(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onStartAutoApply,
                    colors = ButtonDefaults.outlinedButtonColors().copy(
                        containerColor = ExtendedTheme.colors.buttonAccent
                    ),
                    shape = RoundedCornerShape(4.dp),
                    content = couponsListTitleComposable
                )
            }
        }

        couponsSpacerComposable()

        // Rows are addressed by index so each one knows whether it is last. With 3 coupons,
        // indices 0 and 1 draw a divider, while index 2 draws none and gets the bottom spacer.
        items(coupons.size) { index ->
            val coupon = coupons[index]
            CouponListItem(
                title = coupon.title,
                description = coupon.description,
                code = coupon.code,
                showDivider = index < coupons.size - 1,
                isCopied = coupon.isCopied,
                onCopy = onCouponClick
            )

            if (index == coupons.size - 1) {
                // The space below the last row is 16dp plus the caller's padding, for example 16dp
                // + 56dp = 72dp. An empty list composes no rows, so this spacer is absent then.
                Spacer(modifier = Modifier.height(16.dp + bottomPadding))
            }
        }
    }
}

@Composable
fun CouponsEmptyContent() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(72.dp))

        // Color.Unspecified as tint leaves the drawable's own colors unchanged.
        Icon(
            painter = painterResource(R.drawable.coupons_empty_graphic),
            contentDescription = null,
            tint = Color.Unspecified
        )

        Spacer(modifier = Modifier.height(32.dp))

        // The title overrides bodyLarge's size and line height with 18sp and 25sp, while the
        // supporting text below keeps bodyMedium's sizes.
        Text(
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyLarge,
            text = stringResource(R.string.coupons_empty_title),
            color = ExtendedTheme.colors.textSecondary,
            fontSize = 18.sp,
            lineHeight = 25.sp,
            fontWeight = FontWeight.Medium
        )

        Spacer(modifier = Modifier.height(4.dp))

        Text(
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium,
            text = stringResource(R.string.coupons_empty_supporting_text),
            color = ExtendedTheme.colors.textSecondary,
            fontWeight = FontWeight.Medium
        )
    }
}
