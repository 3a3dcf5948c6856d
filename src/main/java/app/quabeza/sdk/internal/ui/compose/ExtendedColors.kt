/*
 * Holds the SDK's extended colour palette, which ExtendedTheme.colors reads from
 * LocalExtendedColors. Only the constructor colours are stored. Each role below is a getter that
 * returns one of those few palette values, so changing a palette entry recolours every role that
 * points to it.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.ui.graphics.Color

/**
 * As a data class, its equality, hashCode and copy cover only these constructor colours. The role
 * getters have no backing field, so copy(deepNavy900 = x) also changes textPrimary, titleColor and
 * the other roles that read deepNavy900.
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

) {
    // The roles the screens read, each one a colour of the palette above.
    val textPrimary: Color get() = deepNavy900
    /**
     * Text roles use the deepNavy scale. Primary text, titles and prices use 900, body and icons
     * use 700, secondary and description text use 600, and footer and poweredBy use 500.
     */
    val textSecondary: Color get() = deepNavy600
    val textColor: Color get() = deepNavy900
    val titleColor: Color get() = deepNavy900
    val titleText: Color get() = deepNavy900
    val textPrice: Color get() = deepNavy900
    val contentColor: Color get() = deepNavy900
    val bodyColor: Color get() = deepNavy700
    val descriptionColor: Color get() = deepNavy600
    val supportingText: Color get() = deepNavy600
    val footerTextColor: Color get() = deepNavy500
    val poweredBy: Color get() = deepNavy500
    val iconTint: Color get() = deepNavy700
    val iconColor: Color get() = deepNavy700
    val closeIconTint: Color get() = deepNavy700
    val outline: Color get() = deepNavy200
    val border: Color get() = deepNavy200
    val borderColor: Color get() = deepNavy200
    /**
     * Every surface and background role resolves to boneWhite. So do the content colours for
     * accents, buttons, badges and the floating button, so changing boneWhite affects both groups.
     */
    val surface: Color get() = boneWhite
    val surfaceColor: Color get() = boneWhite
    val background: Color get() = boneWhite
    val backgroundColor: Color get() = boneWhite
    val contentBackground: Color get() = boneWhite
    val popupBackground: Color get() = boneWhite
    val navigationBarBackground: Color get() = boneWhite
    /**
     * cardColor alone uses deepBlue300. The accent, primary, button and try-all text roles share
     * deepBlue500, and buttonAccent alone uses blazeOrange.
     */
    val cardColor: Color get() = deepBlue300
    val accent: Color get() = deepBlue500
    val accentColor: Color get() = deepBlue500
    val primary: Color get() = deepBlue500
    val primaryColor: Color get() = deepBlue500
    val buttonColor: Color get() = deepBlue500
    val buttonContainer: Color get() = deepBlue500
    val couponsTryAllText: Color get() = deepBlue500
    val bestPriceTryAllText: Color get() = deepBlue500
    val buttonAccent: Color get() = blazeOrange
    val onAccent: Color get() = boneWhite
    val onButton: Color get() = boneWhite
    val buttonText: Color get() = boneWhite
    val textOnButton: Color get() = boneWhite
    val badgeText: Color get() = boneWhite
    val onFab: Color get() = boneWhite
    val fabTextColor: Color get() = boneWhite
    /**
     * container reads collapsedFabContainerColor, highlight and savingsBackground share
     * accentGreen, and scrim is overlayColor.
     */
    val container: Color get() = collapsedFabContainerColor
    val highlight: Color get() = accentGreen
    val savingsBackground: Color get() = accentGreen
    val scrim: Color get() = overlayColor
}
