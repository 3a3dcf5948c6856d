/*
 * Destructures the size and renderer that couponsAvailableContent returns for a count of 10 and
 * shows them in an expanded FabWithShrinkingContent.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.runtime.Composable

private val couponFabPreviewRenderer = @Composable {
    val (size, contentRenderer) = couponsAvailableContent(10)

    FabWithShrinkingContent(
        size = size,
        contentRenderer = contentRenderer,
        isContentVisible = true,
        onClick = {},
    )
}
