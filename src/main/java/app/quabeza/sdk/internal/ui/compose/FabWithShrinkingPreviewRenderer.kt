/*
 * Pairs FabConstants.fabSize with fabContentRenderer and shows them in FabWithShrinkingContent
 * with its content visible and a no-op click.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.runtime.Composable

private val fabWithShrinkingPreviewRenderer = @Composable {
    val (size, contentRenderer) = Pair(FabConstants.fabSize, fabContentRenderer)

    FabWithShrinkingContent(
        size = size,
        contentRenderer = contentRenderer,
        isContentVisible = true,
        onClick = {},
    )
}
