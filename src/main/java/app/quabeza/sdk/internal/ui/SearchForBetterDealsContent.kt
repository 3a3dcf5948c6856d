/*
 * Renders the "search for better deals" label for the floating action button as one Text inside a
 * BoxScope. The caller's Box therefore sets the area that the label is aligned in and padded
 * within.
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
import app.quabeza.sdk.internal.ui.compose.FabStickEdge

/** Single-line FAB text with the "search for better deals" label. */
internal object SearchForBetterDealsContent {
    /**
     * This is a BoxScope extension so that align can be used. The caller's modifier comes first,
     * then end-centre alignment, then the given padding.
     */
    @Composable
    fun BoxScope.content(
        modifier: Modifier,
        stickEdge: FabStickEdge,
        paddingValues: PaddingValues,
    ) {
        // The label stays on one line and ends in an ellipsis if it is too long. The explicit 15
        // sp size overrides the size from bodyMedium but keeps that style's other values.
        Text(
            text = stringResource(R.string.quabeza_fab_search_for_better_deals),
            modifier = modifier
                .align(Alignment.CenterEnd)
                .padding(paddingValues),
            color = ExtendedTheme.colors.fabTextColor,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
