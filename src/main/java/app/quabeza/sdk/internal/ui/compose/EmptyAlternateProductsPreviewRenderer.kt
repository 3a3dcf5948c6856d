/*
 * Renders AlternateProductsContent with an empty alternatives list inside the same bottom-rounded,
 * full-size background box as the populated variant. This lets the content's empty case be seen on
 * its own.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.quabeza.sdk.internal.ui.viewmodel.AlternateProductsUiState

private val emptyAlternateProductsPreviewRenderer = @Composable {
    Box(
        Modifier
            .fillMaxSize()
            .background(
                ExtendedTheme.colors.background,
                RoundedCornerShape(
                    bottomEnd = 12.dp,
                    bottomStart = 12.dp,
                )
            ),
        Alignment.TopStart,
    ) {
        // The empty case here is driven by an empty list rather than a null state. The callback
        // below is a no-op, and item spacing is zero.
        val uiState = AlternateProductsUiState(
            alternatives = emptyList(),
        )
        AlternateProductsContent(
            modifier = Modifier,
            itemSpacing = 0.dp,
            alternateProductsUiState = uiState,
            onShopNow = { _, _ -> },
        )
    }
}
