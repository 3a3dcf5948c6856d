package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.dp

/**
 * Unset roles, such as tertiary, keep the Material baseline light values.
 */
val LightColorScheme =
    lightColorScheme(
        primary = paletteColor1,
        secondary = paletteColor2,
        onPrimary = paletteColor7,
        onSecondary = paletteColor8,

        background = paletteColor4,
        onBackground = paletteColor5,
        surface = paletteColor6,
        onSurface = paletteColor55,

        error = paletteColor56,
        onError = paletteColor57,
    )

val DarkColorScheme =
    darkColorScheme(
        primary = paletteColor11,
        secondary = paletteColor12,
        tertiary = paletteColor13,
        onPrimary = paletteColor14,
        onSecondary = paletteColor15,

        background = paletteColor16,
        onBackground = paletteColor17,
        surface = paletteColor19,
        onSurface = paletteColor20,
        surfaceVariant = paletteColor58,
        onSurfaceVariant = paletteColor59,
        surfaceContainerHighest = paletteColor19,
        surfaceContainerLow = paletteColor62,

        error = paletteColor60,
        onError = paletteColor61,
    )

/**
 * RoundedCornerShape caps corners at half the smaller side, so 100.dp yields a pill for most
 * controls; a 48dp-tall button gets 24dp corners.
 */
val shapes =
    Shapes(
        small = RoundedCornerShape(4.dp),
        medium = RoundedCornerShape(8.dp),
        large = RoundedCornerShape(100.dp),
    )

@Composable
fun SdkTheme(
    content: @Composable () -> Unit,
) {
    // ExtendedColors takes these by position and all share one type, so the order must match its
    // constructor; a swap still compiles but shows the wrong color.
    CompositionLocalProvider(
        localExtendedColors provides
            ExtendedColors(
                paletteColor63,
                paletteColor64,
                paletteColor65,
                paletteColor66,
                paletteColor67,
                paletteColor68,
                paletteColor69,
                paletteColor70,
                paletteColor71,
                paletteColor72,
                paletteColor73,
                paletteColor74,
                paletteColor75,
                paletteColor76,
                paletteColor77,
                paletteColor78,
                paletteColor79,
                paletteColor80,
                paletteColor81,
                paletteColor82,
                paletteColor83,
                paletteColor84,
                paletteColor85,
                paletteColor86,
                paletteColor87,
                paletteColor88,
                paletteColor89,
                paletteColor90,
                paletteColor91,
                paletteColor92,
            ),
    ) {
        // Nested in the provider so content sees both color sets. The light scheme is used
        // whatever the system dark setting.
        MaterialTheme(
            colorScheme = LightColorScheme,
            shapes = shapes,
            typography = SdkTypography(),
            content = content,
        )
    }
}
