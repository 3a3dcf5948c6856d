/*
 * Shows at most one overlay popup at a time through the system WindowManager. show builds a view
 * from the factory, adds it to the window and records it with its type, and hide removes that view
 * and clears the record. Asking for the type already on screen does nothing, so its data and
 * callbacks are not refreshed.
 */
package app.quabeza.sdk.internal.ui

import android.content.Context
import android.view.WindowManager

import app.quabeza.sdk.internal.Deps

internal class PopupDisplay {
    private val viewFactory = PopupViewFactory()

    /**
     * Type and view of the popup that was last added, or null when none is shown.
     */
    private var currentPopup: Pair<PopupViewType, PopupView>? = null

    fun show(
        type: PopupViewType,
        onDisplay: () -> Unit = ::ignoreDisplay,
        onAction: (Any?) -> Unit,
        onDismissAction: () -> Unit,
        onCloseAction: () -> Unit = ::ignoreClose,
        data: PopupViewData?,
    ) {
        if (type != currentPopup?.first) {
            hide()

            val windowManager = Deps.h().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val popupView = viewFactory.createView(
                type = type,
                data = data,
                windowManager = windowManager,
                onDisplay = onDisplay,
                onAction = onAction,
                onDismissAction = onDismissAction,
                onClose = onCloseAction,
            )

            val popup = Pair(type, popupView)

            // Add view to window
            val wm = Deps.h().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.addView(popup.second.view, popupView.params)

            currentPopup = popup
        }
    }

    private fun ignoreDisplay() {

    }

    private fun ignoreClose() {

    }

    fun hide() {
        currentPopup?.let { popup ->
            if (popup.second.view.isAttachedToWindow) {
                val wm = Deps.h().getSystemService(Context.WINDOW_SERVICE) as WindowManager
                wm.removeView(popup.second.view)
            }
            currentPopup = null
        }
    }
}
