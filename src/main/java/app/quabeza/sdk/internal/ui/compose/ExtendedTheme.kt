/*
 * Gives composables the palette supplied by LocalExtendedColors at the calling composition.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.runtime.Composable

object ExtendedTheme {
    val colors: ExtendedColors
        @Composable get() = LocalExtendedColors.current
}
