/*
 * Defines the palette for the SDK's Compose UI, a way to build an ExtendedColors set with every
 * slot blank, and the composition local that hands an ExtendedColors set down the UI tree.
 * Composables read extendedColorsLocal.current. Outside any provider they get the blank set that
 * createUnspecifiedExtendedColors builds. A theme is expected to provide a real set, built from
 * the constants below, before any screen reads it.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Fills every ExtendedColors slot with Color.Unspecified. That value is a sentinel that matches no
 * real color, so a reader can test isSpecified to tell a missing theme from a chosen color. Each
 * call returns a new instance, and adding a field to ExtendedColors means adding it here too, or
 * this call stops compiling.
 */
fun createUnspecifiedExtendedColors(): ExtendedColors = ExtendedColors(
    inactiveNav = Color.Unspecified,
    activeNav = Color.Unspecified,
    textPrimary = Color.Unspecified,
    textSecondary = Color.Unspecified,
    textTertiary = Color.Unspecified,
    surfaceVariant = Color.Unspecified,
    outline = Color.Unspecified,
    background = Color.Unspecified,
    appbarColor = Color.Unspecified,
    emptyAppImageTint = Color.Unspecified,
    linearProgressTrack = Color.Unspecified,
    linearProgressIndicator = Color.Unspecified,
    linearProgressShadowStart = Color.Unspecified,
    linearProgressShadowEnd = Color.Unspecified,
    primaryButtonStroke = Color.Unspecified,
    primaryButtonContent = Color.Unspecified,
    secondaryButtonStroke = Color.Unspecified,
    secondaryButtonContent = Color.Unspecified,
    secondaryButtonContainer = Color.Unspecified,
    nestedCardColor = Color.Unspecified,
    outlinedFieldContainer = Color.Unspecified,
    outlinedFieldOutline = Color.Unspecified,
    outlinedFieldContent = Color.Unspecified,
    menuBackground = Color.Unspecified,
    iconSuccessTint = Color.Unspecified,
    iconAlertTint = Color.Unspecified,
    errorAlt = Color.Unspecified,
    overlayScrim = Color.Unspecified,
    divider = Color.Unspecified,
    dropdownArrow = Color.Unspecified
)

/**
 * Each literal is 32-bit ARGB with alpha in the top byte, so 0xFF at the front means fully opaque.
 */
val white = androidx.compose.ui.graphics.Color(0xFFFFFFFF)
val slateBlue = androidx.compose.ui.graphics.Color(0xFF4B5A9D)
/**
 * Holds the same value as white but is a separate constant, so editing one leaves the other
 * unchanged. The same holds for the other pairs below that share a value.
 */
val whiteTint = androidx.compose.ui.graphics.Color(0xFFFFFFFF)

val red = androidx.compose.ui.graphics.Color(0xFFBA1A1A)
val whiteOnRed = androidx.compose.ui.graphics.Color(0xFFFFFFFF)
val paleYellow = androidx.compose.ui.graphics.Color(0xFFFBF8FF)

val darkNavy = androidx.compose.ui.graphics.Color(0xFF1A1B24)
val paleYellowTint = androidx.compose.ui.graphics.Color(0xFFFBF8FF)
val darkNavyTint = androidx.compose.ui.graphics.Color(0xFF1A1B24)

val paleOrange = androidx.compose.ui.graphics.Color(0xFFFFC95F)
val nearBlack = androidx.compose.ui.graphics.Color(0xFF040415)
val peach = androidx.compose.ui.graphics.Color(0xFFFFEA87)
val nearBlackTint = androidx.compose.ui.graphics.Color(0xFF040415)
val gray = androidx.compose.ui.graphics.Color(0xFF9E9EA0)
val blushRed = androidx.compose.ui.graphics.Color(0xFFFFB4AB)

val mutedGray = androidx.compose.ui.graphics.Color(0xFF690005)
val nearBlackAlt = androidx.compose.ui.graphics.Color(0xFF040415)
val lightGray = androidx.compose.ui.graphics.Color(0xFFF8F8F8)
val deepTeal = androidx.compose.ui.graphics.Color(0xFF20202F)
val lightGrayAlt = androidx.compose.ui.graphics.Color(0xFFF8F8F8)
val steelBlue = androidx.compose.ui.graphics.Color(0xFF3C3C49)
val lightGrayTwo = androidx.compose.ui.graphics.Color(0xFFF8F8F8)
val darkGreen = androidx.compose.ui.graphics.Color(0xFF252429)
val slateGray = androidx.compose.ui.graphics.Color(0xFF4DDB89)
val brightRed = androidx.compose.ui.graphics.Color(0xFFFF5067)
val mediumBlue = androidx.compose.ui.graphics.Color(0xFF5DADE2)
val indigo = androidx.compose.ui.graphics.Color(0xFF5FFFC3)
val brightRedAlt = androidx.compose.ui.graphics.Color(0xFFFF5067)
val mediumBlueAlt = androidx.compose.ui.graphics.Color(0xFF5DADE2)
val green = androidx.compose.ui.graphics.Color(0xFF02002E)
val silver = androidx.compose.ui.graphics.Color(0xFFABABB1)
val ash = androidx.compose.ui.graphics.Color(0xFF8F8F97)
val pewter = androidx.compose.ui.graphics.Color(0xFF74747D)
val deepTealAlt = androidx.compose.ui.graphics.Color(0xFF20202F)
val offWhite = androidx.compose.ui.graphics.Color(0xFFE3E3E5)
val platinum = androidx.compose.ui.graphics.Color(0xFFC7C7CB)
val silverAlt = androidx.compose.ui.graphics.Color(0xFFABABB1)
val ashAlt = androidx.compose.ui.graphics.Color(0xFF8F8F97)
val pewterAlt = androidx.compose.ui.graphics.Color(0xFF74747D)
val graphite = androidx.compose.ui.graphics.Color(0xFF585863)
val steelBlueAlt = androidx.compose.ui.graphics.Color(0xFF3C3C49)
val deepTealTwo = androidx.compose.ui.graphics.Color(0xFF20202F)
val nearBlackDeep = androidx.compose.ui.graphics.Color(0xFF040415)
val sage = androidx.compose.ui.graphics.Color(0xFF37363A)
val taupe = androidx.compose.ui.graphics.Color(0xFF868588)
val paleSilver = androidx.compose.ui.graphics.Color(0xFFD2384D)
val lightGrayThree = androidx.compose.ui.graphics.Color(0xFFF8F8F8)
val offWhiteAlt = androidx.compose.ui.graphics.Color(0xFFF1F2F9)
val periwinkle = androidx.compose.ui.graphics.Color(0xFF923DFF)
val orange = androidx.compose.ui.graphics.Color(0xFFF96700)
val bronze = androidx.compose.ui.graphics.Color(0xFFA1D700)
val khaki = androidx.compose.ui.graphics.Color(0xFFA1A1A1)
/**
 * The alpha byte here is 0x4B, which is 75 of 255, so this color is about 29% opaque and lets
 * content behind it show through.
 */
val translucentShade = androidx.compose.ui.graphics.Color(0x4B556366)


/**
 * Uses the imported Color directly, which is the same androidx Compose Color type as the fully
 * qualified calls above.
 */
val deepBlue = Color(0xFF003ED5)
/**
 * A static local does not track which composables read it, so providing a new value recomposes the
 * whole subtree under the provider. This suits a theme set that rarely changes. The lambda runs
 * only when no provider is present, and its result is the all-Unspecified set.
 */
val extendedColorsLocal: ProvidableCompositionLocal<ExtendedColors> =
    staticCompositionLocalOf { createUnspecifiedExtendedColors() }
