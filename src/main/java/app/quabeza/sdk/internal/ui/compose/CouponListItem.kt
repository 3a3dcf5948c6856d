/*
 * Draws one coupon entry as a stateless composable: a title row with a tappable code chip, the
 * description beneath it, and an optional thin divider at the bottom. Every visual switch comes
 * from parameters, and isCopied selects the chip's icon and label and turns its click handling
 * off. A tap only passes the code to onCopy, so the chip shows its copied look only after the
 * caller recomposes this item with isCopied set to true.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.quabeza.sdk.R

@Composable
internal fun CouponListItem(
    title: String,
    description: String,
    code: String,
    isCopied: Boolean,
    showDivider: Boolean,
    onCopy: (couponCode: String) -> Unit,
) {
    // Padding covers the left, right and top only; the 14dp spacer at the end supplies the bottom
    // gap, so the divider sits flush with the item's lower edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .padding(top = 14.dp),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Without a title, a generic one is picked at random
                val displayTitle = title.ifEmpty {
                    // The choice is not remembered, so each recomposition of this row picks again,
                    // and an empty title may switch between the two generic strings.
                    listOf(
                        stringResource(id = R.string.coupons_generic_title_deal),
                        stringResource(id = R.string.coupons_generic_title_coupon)
                    ).random()
                }
                Text(
                    text = displayTitle,
                    color = ExtendedTheme.colors.titleColor,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // A 100dp corner radius is larger than half the chip's height, so the background
                // becomes a pill with fully rounded ends, tinted with the accent color at 8%
                // opacity.
                Row(
                    modifier = Modifier
                        .background(
                            color = ExtendedTheme.colors.accentColor.copy(alpha = 0.08f),
                            shape = RoundedCornerShape(100.dp),
                        )
                        .clickable(!isCopied) {
                            // This runs only while isCopied is false, because clickable is
                            // disabled otherwise; taps made before the caller updates isCopied
                            // each call onCopy again.
                            onCopy(code)
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // No content description is given, because the text next to the icon carries
                    // the code or the copied state.
                    Icon(
                        painter =
                            if (isCopied)
                                painterResource(id = R.drawable.coupon_copied_icon)
                            else
                                painterResource(id = R.drawable.copy_coupon_icon),
                        contentDescription = null,
                        modifier = Modifier.padding(start = 10.dp, top = 4.dp, bottom = 4.dp),
                        tint = ExtendedTheme.colors.accentColor,
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // The 10dp end padding mirrors the icon's start padding, so the chip's content
                    // is inset equally on both sides.
                    Text(
                        text = if (isCopied) stringResource(R.string.fab_coupon_copied) else code,
                        modifier = Modifier.padding(end = 10.dp, top = 4.dp, bottom = 4.dp),
                        color = ExtendedTheme.colors.accentColor,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = description,
                color = ExtendedTheme.colors.descriptionColor,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        Spacer(modifier = Modifier.height(14.dp))
        if (showDivider) HorizontalDivider(thickness = 0.5.dp)
    }
}
