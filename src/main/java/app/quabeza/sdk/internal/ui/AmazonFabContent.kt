/*
 * Shows the shrinking FAB at the shared FabConstants height, filled with the better-deal content
 * built for the fixed "Amazon" name. Its shrink-finished callback does nothing.
 */
package app.quabeza.sdk.internal.ui

import androidx.compose.runtime.Composable
import app.quabeza.sdk.internal.ui.compose.FabConstants
import app.quabeza.sdk.internal.ui.compose.FabWithShrinkingContent

/** Shrinking FAB showing the content built for the "Amazon" brand. */
internal object AmazonFabContent {
    @Composable
    fun content() {
        val (size, fabContent) = FabConstants.fabSize to betterDealAvailableContent("Amazon")
        FabWithShrinkingContent(
            height = size,
            fabDisplayContent = fabContent,
            onShrinkingFinished = {},
        )
    }
}
