/*
 * Reads the top and bottom system-bar insets, using the typed insets API on Android R (API 30) and
 * later and the deprecated system-window fields on older releases.
 */
package app.quabeza.sdk.internal.ui

import android.os.Build
import android.view.WindowInsets

internal fun WindowInsets.topInset(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
    getInsets(WindowInsets.Type.systemBars()).top
} else {
    @Suppress("DEPRECATION")
    systemWindowInsetTop
}

internal fun WindowInsets.bottomInset(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
    getInsets(WindowInsets.Type.systemBars()).bottom
} else {
    @Suppress("DEPRECATION")
    systemWindowInsetBottom
}
