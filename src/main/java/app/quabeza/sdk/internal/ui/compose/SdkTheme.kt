/*
 * Builds the SDK's Compose theme from two Material 3 color schemes, a shape set and the SdkTheme
 * wrapper. SdkTheme first provides an extra color set through LocalExtendedColors, then runs
 * MaterialTheme inside it, so composables in content can read both.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.dp

/**
 * Slots left out here, such as tertiary or surfaceVariant, take the Material 3 light defaults.
 */
val LightColorScheme =
    lightColorScheme(
        primary = Extended1,
        secondary = Extended2,
        onPrimary = Extended1On,
        onSecondary = Extended2On,

        background = Extended4,
        onBackground = Extended4On,
        surface = Extended5,
        onSurface = Extended5On,

        error = Extended3,
        onError = Extended3On,
    )

/**
 * Unlike the light scheme, this also sets tertiary, the surface variants and two container levels.
 */
val DarkColorScheme =
    darkColorScheme(
        primary = Extended22On,
        secondary = Extended2,
        tertiary = Extended14,
        onPrimary = Extended1On,
        onSecondary = Extended2On,

        background = Extended22On,
        onBackground = Extended10,
        surface = Extended22,
        onSurface = Extended10,
        surfaceVariant = Extended21On,
        onSurfaceVariant = Extended19,
        surfaceContainerHighest = Extended22,
        surfaceContainerLow = Extended18,

        error = Extended13On,
        onError = Extended22On,
    )

/**
 * Compose shrinks corner radii larger than half the shape's shorter side, so large gives any
 * component under 200dp tall fully rounded ends.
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
    // Arguments are positional, so their order must follow the ExtendedColors constructor;
    // Extended16 is passed twice.
    CompositionLocalProvider(
        LocalExtendedColors provides
            ExtendedColors(
                Extended16,
                Extended27On,
                Extended13,
                Extended15,
                Extended14,
                Extended13On,
                Extended15On,
                Extended14On,
                Extended1,
                Extended2,
                Extended25,
                Extended16,
                Extended23,
                Extended23On,
                Extended18On,
                Extended19,
                Extended19On,
                Extended17,
                Extended17On,
                Extended21,
                Extended21On,
                Extended18,
                Extended22On,
                Extended10,
                Extended25On,
                Extended26,
                Extended26On,
                Extended27,
                Extended24,
                Extended22,
            ),
    ) {
        // Nested inside the provider so that content sees the extended colors as well; the light
        // scheme is passed here whatever the system setting, with default typography.
        MaterialTheme(
            colorScheme = LightColorScheme,
            shapes = shapes,
            typography = Typography(),
            content = content,
        )
    }
}
