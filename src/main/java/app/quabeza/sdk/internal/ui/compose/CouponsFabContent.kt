/*
 * Builds the coupon label for the floating button. couponsAvailableContent returns a pair: the 52
 * dp fabSize from FabConstants, and a composable lambda that draws the coupon count as one line of
 * text inside a Box.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import app.quabeza.sdk.R

fun couponsAvailableContent(couponCount: Int): Pair<Dp, @Composable (BoxScope.(modifier: Modifier, stickEdge: FabStickEdge, collapsedContentPadding: PaddingValues) -> Unit)> {

    // The stick edge is ignored. The caller's modifier comes first, then alignment to the box's
    // centre-end, then the padding, so the padding sits inside whatever that modifier sets. Long
    // translated text is cut to one line with an ellipsis.
    val content: @Composable (BoxScope.(modifier: Modifier, stickEdge: FabStickEdge, collapsedContentPadding: PaddingValues) -> Unit) =
        { modifier, _, collapsedContentPadding ->

            Text(
                stringResource(R.string.fab_coupons_found, couponCount),
                modifier = modifier
                    .align(Alignment.CenterEnd)
                    .padding(collapsedContentPadding) ,
                color = ExtendedTheme.colors.boneWhite,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )

        }

    // The size is always fabSize, whatever the count, and never expandedFabSize.
    return Pair(
        FabConstants.fabSize,
        content
    )

}
