/*
 * Holds shared Compose content for the floating button's price-comparison states, plus two
 * previews that pass content into FabWithShrinkingContent. Each lambda matches the content slot
 * signature (BoxScope receiver, modifier, stick edge, padding) so the FAB host can place it. The
 * stick edge argument is ignored, so the text always aligns to the box's center end whichever edge
 * the button sits on.
 */
package app.quabeza.sdk.internal.ui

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
import androidx.compose.ui.unit.sp

import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.compose.ExtendedTheme
import app.quabeza.sdk.internal.ui.compose.FabConstants
import app.quabeza.sdk.internal.ui.compose.FabStickEdge
import app.quabeza.sdk.internal.ui.compose.FabWithShrinkingContent

@Suppress("ktlint:standard:function-naming", "ktlint:standard:no-multi-spaces")
internal object FabProductCompareViewSingletons {
    /**
     * Shows the one-line lower-price message. The caller's modifier comes first, so the alignment
     * and padding here are added after whatever the host passed. Text longer than one line is cut
     * off with an ellipsis.
     */
    val lowerPriceLambda: @Composable BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit = { modifier, _, paddingValues ->
        Text(
            modifier =
                modifier
                    .align(Alignment.CenterEnd)
                    .padding(paddingValues),
            text = stringResource(id = R.string.quabeza_fab_already_lower_price),
            textAlign = TextAlign.Center,
            fontSize = 15.sp,
            maxLines = 1,
            color = ExtendedTheme.colors.fabTextColor,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    /**
     * Same layout and style as lowerPriceLambda with only the string resource changed, so a
     * styling change must be made in both.
     */
    val searchForBetterDealsLambda: @Composable BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit = { modifier, _, paddingValues ->
        Text(
            modifier =
                modifier
                    .align(Alignment.CenterEnd)
                    .padding(paddingValues),
            text = stringResource(id = R.string.quabeza_fab_search_for_better_deals),
            textAlign = TextAlign.Center,
            fontSize = 15.sp,
            maxLines = 1,
            color = ExtendedTheme.colors.fabTextColor,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    @Composable
    fun BetterDealAvailablePreview() {
        // The helper returns a width and content pair, which is destructured here so the preview
        // gets the width that goes with its text.
        val (fabWidth, content) = FabConstants.fabSize to betterDealAvailableContent("Amazon")
        FabWithShrinkingContent(
            height = fabWidth,
            fabDisplayContent = content,
            onShrinkingFinished = { },
        )
    }

    @Composable
    fun AlreadyLowerPricePreview() {
        // Passes the fixed FAB size as the width, unlike the deal preview, whose width comes from
        // its helper.
        FabWithShrinkingContent(
            height = FabConstants.fabSize,
            fabDisplayContent = lowerPriceLambda,
            onShrinkingFinished = { },
        )
    }
}

/**
 * FAB content naming the store with a better price, laid out like the other comparison messages.
 */
internal fun betterDealAvailableContent(vendor: String?): @Composable BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit =
    { modifier, _, paddingValues ->
        Text(
            modifier = modifier
                .align(Alignment.CenterEnd)
                .padding(paddingValues),
            text = stringResource(id = R.string.quabeza_fab_better_deal_available, vendor.orEmpty()),
            textAlign = TextAlign.Center,
            fontSize = 15.sp,
            maxLines = 1,
            color = ExtendedTheme.colors.fabTextColor,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
