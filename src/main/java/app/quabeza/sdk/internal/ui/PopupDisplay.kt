/*
 * Shows at most one overlay popup at a time through the system WindowManager. show builds a view
 * from the factory, adds it to the window and records it with its type, and dismiss removes that view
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
    var currentPopup: Pair<PopupViewType, PopupView>? = null
        private set

    /**
     * The data the current popup was shown with; nodes replace it when they push an update.
     */
    var viewData: PopupViewData? = null

    fun show(
        type: PopupViewType,
        onDisplay: () -> Unit = ::ignoreDisplay,
        onAction: (Any?) -> Unit,
        onDismissAction: () -> Unit = {},
        onCloseAction: () -> Unit = ::ignoreClose,
        data: PopupViewData?,
    ) {
        if (type != currentPopup?.first) {
            dismiss()

            val windowManager = Deps.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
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
            windowManager.addView(popup.second.view, popupView.params)

            currentPopup = popup
            viewData = data
        }
    }

    private fun ignoreDisplay() {

    }

    private fun ignoreClose() {

    }

    fun dismiss() {
        currentPopup?.let { popup ->
            if (popup.second.view.isAttachedToWindow) {
                val windowManager = Deps.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager.removeView(popup.second.view)
            }
            currentPopup = null
        }
    }
}
