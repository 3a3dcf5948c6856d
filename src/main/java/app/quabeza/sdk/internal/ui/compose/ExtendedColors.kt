package app.quabeza.sdk.internal.ui.compose

import androidx.compose.ui.graphics.Color

/**
 * Colours read through ExtendedTheme.colors, beside the MaterialTheme scheme. As a data class, two
 * instances with the same colours compare equal.
 */
data class ExtendedColors(

    val auxiliary900: Color,

    val overlayColor: Color,

    val accentGreen: Color,

    val accentRed: Color,

    val extensionBannerBlue: Color,

    val heartRed: Color,

    val shoppingBagBlue: Color,

    val chipSelectedColor: Color,

    val deepBlue500: Color,
    val deepBlue400: Color,
    val deepBlue300: Color,
    val deepBlue800: Color,

    val charcoal800: Color,
    val charcoal500: Color,

    val deepNavy100: Color,
    val deepNavy200: Color,
    val deepNavy300: Color,
    val deepNavy400: Color,
    val deepNavy500: Color,
    val deepNavy600: Color,
    val deepNavy700: Color,
    val deepNavy800: Color,
    val deepNavy900: Color,

    val boneWhite: Color,
    val lavenderIndigo: Color,
    val blazeOrange: Color,
    val limeGreen: Color,

    val midGrey: Color,

    val errorOnLight: Color,

    val collapsedFabContainerColor: Color

)
