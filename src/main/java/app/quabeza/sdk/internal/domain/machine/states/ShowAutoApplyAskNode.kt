/*
 * Runs the step that asks whether to auto-apply, showing the ask popup only when a checkout config
 * is in the state machine's inventory and tracking each outcome. Accepting dismisses the popup and
 * raises a Positive transition. Declining swaps the ask for a FAB message, and tapping the FAB
 * reopens the ask, so the node cycles between the two views until accepted or paused.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.content.Context
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.analytics.trackAutoApplyAskAccepted
import app.quabeza.sdk.internal.analytics.trackAutoApplyAskDismissed
import app.quabeza.sdk.internal.analytics.trackAutoApplyAskShown
import app.quabeza.sdk.internal.analytics.trackFabEvent
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.ui.PopupViewData
import app.quabeza.sdk.internal.ui.PopupViewType
import unnamed.CheckoutPageConfig

class ShowAutoApplyAskNode : UiTreeNode() {

    companion object {
        /**
         * Tracks acceptance, then dismisses the popup and transitions; the popup's data argument
         * is ignored, and no transition happens if transitionHandler is null.
         */
        private fun onConfirmClicked(
            classObject: ShowAutoApplyAskNode,
            popupDisplay: PopupDisplay,
            data: Any?
        ) {
            trackAutoApplyAskAccepted(classObject)
            popupDisplay.dismiss()
            classObject.transitionHandler?.onTransition(classObject, TreeTransition.Positive)
        }

        /**
         * Declining does not leave the node: no transition is raised, and the FAB message is shown
         * on the same popup display instead.
         */
        private fun onDismissClicked(
            classObject: ShowAutoApplyAskNode,
            popupDisplay: PopupDisplay
        ) {
            trackAutoApplyAskDismissed(classObject)

            classObject.showFabMessage(popupDisplay)
        }

        private fun onFabMoved(
            classObject: ShowAutoApplyAskNode
        ) {
            classObject.trackFabEvent("move", true)
        }

        /**
         * Tapping the FAB reopens the ask popup, closing the loop started by onDismissClicked.
         */
        private fun onFabClicked(
            classObject: ShowAutoApplyAskNode,
            popupDisplay: PopupDisplay,
            data: Any?
        ) {
            classObject.trackFabEvent("click", true)
            classObject.showAskPopup(popupDisplay)
        }
    }

    /**
     * Both inventory lookups may be null; without a checkout config nothing is shown, tracked or
     * transitioned.
     */
    override suspend fun execute() {

        val popupDisplay = stateMachine?.
            getInventoryItem(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?

        val checkoutConfig = stateMachine?.
            getInventoryItem(TreeInventoryType.CHECKOUT_CONFIG) as CheckoutPageConfig?

        checkoutConfig?.let {
            launchOnUi {
                trackAutoApplyAskShown(this)
                // Clears any popup already on screen before the ask is shown.
                popupDisplay?.dismiss()
                showAskPopup(popupDisplay)
            }
        }
    }

    override fun pause() {
        launchOnUi {
            val popupDisplay = stateMachine?.
                getInventoryItem(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?

            if (stateMachine != null && popupDisplay != null) {

                // Only close the popups this node put on screen
                if (popupDisplay.currentViewType() == PopupViewType.AUTO_APPLY_ASK ||
                    popupDisplay.currentViewType() == PopupViewType.FAB_MESSAGE) {
                    popupDisplay.dismiss()
                }
            }
        }
    }

    override fun nextNode(): TreeNode? {
        return ShowAutoApplyProgressNode()
    }

    fun showAskPopup(popupDisplay: PopupDisplay?) {
        popupDisplay?.show(
            PopupViewType.AUTO_APPLY_ASK,
            { data -> onConfirmClicked(this, popupDisplay, data) },
            { onDismissClicked(this, popupDisplay) },
        )
    }

    /**
     * Falls back to an empty secondary message when no Context is in the inventory. The FAB view
     * gets no dismiss action, and drags are reported through the FAB_POSITION_CALLBACK entry,
     * which tracks them as move events.
     */
    fun showFabMessage(popupDisplay: PopupDisplay?) {
        val context = stateMachine?.
            getInventoryItem(TreeInventoryType.CONTEXT) as Context?

        val secondaryMessage = context?.getString(R.string.tap_to_save) ?: ""

        // The show event is tracked even when popupDisplay is null and nothing appears.
        trackFabEvent(
            "show",
            true
        )

        popupDisplay?.show(
            PopupViewType.FAB_MESSAGE,
            { data -> onFabClicked(this, popupDisplay, data) },
            null,
            PopupViewData().also {
                it.dataMap[PopupViewData.PopupViewDataType.FAB_POSITION_CALLBACK] =
                    { onFabMoved(this) }
                it.dataMap[PopupViewData.PopupViewDataType.SECONDARY_MESSAGE] =
                    secondaryMessage
            }
        )
    }

}
