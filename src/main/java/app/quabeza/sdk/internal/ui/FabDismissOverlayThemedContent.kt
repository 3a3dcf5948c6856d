/*
 * Wraps the dismiss overlay in SdkTheme, so its MaterialTheme colors are resolved inside that
 * theme.
 */
package app.quabeza.sdk.internal.ui

import androidx.compose.runtime.Composable

import app.quabeza.sdk.internal.ui.compose.SdkTheme

@Composable
internal fun FabDismissOverlayThemedContent(onPositionCallback: (Float, Float) -> Unit) {
    SdkTheme {
        FabDismissOverlayContent(onPositionCallback)
    }
}
