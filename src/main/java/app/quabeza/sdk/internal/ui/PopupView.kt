package app.quabeza.sdk.internal.ui

import android.view.View
import android.view.WindowManager

/**
 * Represents a popup view with its configuration and optional update action
 *
 * @property view The view to be displayed
 * @property params Layout params for positioning in the WindowManager
 * @property updateAction Optional action to update view content with new data
 */
internal data class PopupView(
    val view: View,
    val params: WindowManager.LayoutParams,
    val updateAction: ((PopupViewData) -> Unit)?
)
