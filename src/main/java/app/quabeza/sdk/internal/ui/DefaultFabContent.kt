/*
 * Shows the shrinking FAB at the shared FabConstants height with the shared fabContentComposable
 * content. Its empty callback means nothing happens once shrinking finishes.
 */
package app.quabeza.sdk.internal.ui

import androidx.compose.runtime.Composable
import app.quabeza.sdk.internal.ui.compose.FabConstants
import app.quabeza.sdk.internal.ui.compose.FabWithShrinkingContent
import app.quabeza.sdk.internal.ui.compose.fabContentComposable

/** Shrinking FAB showing the default content. */
internal object DefaultFabContent {
    @Composable
    fun content() {
        val (size, fabContent) = FabConstants.fabSize to fabContentComposable
        FabWithShrinkingContent(
            height = size,
            fabDisplayContent = fabContent,
            onShrinkingFinished = {},
        )
    }
}
