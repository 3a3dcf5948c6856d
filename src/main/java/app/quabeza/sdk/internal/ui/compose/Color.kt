/*
 * Defines a fixed extended palette as paired base and "On" colors, plus a composition local
 * through which a theme hands an ExtendedColors set to composables. The top-level constants are
 * plain values. LocalExtendedColors only holds what a provider passes in, so these constants reach
 * the UI only when some theme builds an ExtendedColors from them and provides it.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Each literal is 0xAARRGGBB, so a leading FF makes the color fully opaque.
 */
val Extended1 = Color(0XFF003ed5); val Extended1On = Color(0XFFffffff)
val Extended2 = Color(0XFF4b5a9d); val Extended2On = Color(0XFFffffff)
val Extended3 = Color(0XFFba1a1a); val Extended3On = Color(0XFFffffff)
val Extended4 = Color(0XFFfbf8ff); val Extended4On = Color(0XFF1a1b24)
val Extended5 = Color(0XFFfbf8ff); val Extended5On = Color(0XFF1a1b24)
val Extended6 = Color(0XFFffc95f); val Extended6On = Color(0XFF040415)
val Extended7 = Color(0XFFffea87); val Extended7On = Color(0XFF040415)
val Extended8 = Color(0XFF9e9ea0); val Extended8On = Color(0XFFffb4ab)
val Extended9 = Color(0XFF690005); val Extended9On = Color(0XFF040415)
val Extended10 = Color(0XFFf8f8f8); val Extended10On = Color(0XFF20202f)
val Extended11 = Color(0XFFf8f8f8); val Extended11On = Color(0XFF3c3c49)
val Extended12 = Color(0XFFf8f8f8); val Extended12On = Color(0XFF252429)
val Extended13 = Color(0XFF4ddb89); val Extended13On = Color(0XFFff5067)

val Extended14 = Color(0XFF5dade2); val Extended14On = Color(0XFF5fffc3)
val Extended15 = Color(0XFFff5067); val Extended15On = Color(0XFF5dade2)
val Extended16 = Color(0XFF02002e); val Extended16On = Color(0XFFababb1)
val Extended17 = Color(0XFF8f8f97); val Extended17On = Color(0XFF74747d)
val Extended18 = Color(0XFF20202f); val Extended18On = Color(0XFFe3e3e5)
val Extended19 = Color(0XFFc7c7cb); val Extended19On = Color(0XFFababb1)
val Extended20 = Color(0XFF8f8f97); val Extended20On = Color(0XFF74747d)
val Extended21 = Color(0XFF585863); val Extended21On = Color(0XFF3c3c49)
val Extended22 = Color(0XFF20202f); val Extended22On = Color(0XFF040415)
val Extended23 = Color(0XFF37363a); val Extended23On = Color(0XFF868588)
val Extended24 = Color(0XFFd2384d); val Extended24On = Color(0XFFf8f8f8)
val Extended25 = Color(0XFFf1f2f9); val Extended25On = Color(0XFF923dff)

val Extended26 = Color(0XFFf96700); val Extended26On = Color(0XFFa1d700)
/**
 * Extended27On has alpha 0x4B instead of 0xFF, so it draws partly transparent over whatever lies
 * beneath it.
 */
val Extended27 = Color(0XFFa1a1a1); val Extended27On = Color(0X4b556366)

/**
 * As a static local, changing the provided value recomposes the whole provided subtree rather than
 * tracking individual readers, which suits a palette that rarely changes.
 */
val LocalExtendedColors = staticCompositionLocalOf {
    // This default, with Color.Unspecified in all thirty slots, is what
    // LocalExtendedColors.current returns when no provider sits above the caller. Reads outside a
    // provider therefore get unspecified colors rather than an error.
    app.quabeza.sdk.internal.ui.compose.ExtendedColors(
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified,
        Color.Unspecified
    )
}
