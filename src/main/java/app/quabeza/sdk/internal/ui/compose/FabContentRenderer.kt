/*
 * Provides FAB content that shows a single line of copied-code text from a string resource. The
 * text is aligned to the center of the end edge of its enclosing Box and is inset by the caller's
 * PaddingValues.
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
import androidx.compose.ui.unit.sp
import app.quabeza.sdk.R

/**
 * Align is applied before padding, so the padding insets the text within its aligned slot.
 * maxLines of 1 with ellipsis overflow truncates longer text instead of wrapping it. The text
 * color is the theme background color.
 */
internal val fabContentComposable: @Composable BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit =
    @Composable { modifier: Modifier, fabStickEdge: FabStickEdge, paddingValues: PaddingValues ->
        Text(
            text = stringResource(R.string.fab_popup_code_copied),
            modifier = modifier
                .align(Alignment.CenterEnd)
                .padding(paddingValues),
            color = ExtendedTheme.colors.background,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
