/*
 * A UI node of the coupon tree machine that replaces whatever popup is showing with the no-savings
 * popup and reports it to analytics. It reads the popup display and the cart's initial total from
 * the machine's state values. The node does not move on by itself: only the popup's two callbacks
 * apply a transition, so the machine waits for the user.
 */
package app.quabeza.sdk.internal.domain.machine.states

import app.quabeza.sdk.internal.analytics.logAutoApplyNoDiscountContinueToCheckoutAnalytics
import app.quabeza.sdk.internal.analytics.logAutoApplyNoDiscountShowAnalytics
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.ui.PopupViewData
import app.quabeza.sdk.internal.ui.PopupViewType

/**
 * Tells the user that no code lowered the cart total. OK continues to checkout (Positive), the
 * close icon just ends (Negative); both lead to the terminal node.
 */
internal class ShowNoSavingsFoundNode : UiTreeNode() {

    override suspend fun execute() {
        // Popup work is run on the main scope because it touches views.
        executeInMainScope {
            val popupDisplay = machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?
            popupDisplay?.dismiss()
            // A missing initial total is logged as 0.0.
            val cartValue = machine?.stateValues?.get(TreeInventoryType.CART_INITIAL_TOTAL) as Double? ?: 0.0
            logAutoApplyNoDiscountShowAnalytics(cartValue)
            // When no popup display is stored, nothing is shown and no transition ever happens.
            popupDisplay?.show(
                type = PopupViewType.AutoApplyNoSavingsFound,
                onAction = {
                    popupDisplay.dismiss()
                    logAutoApplyNoDiscountContinueToCheckoutAnalytics()
                    transitionHandler?.applyTransition(this@ShowNoSavingsFoundNode, TreeTransition.Positive)
                },
                onDismissAction = {
                    popupDisplay.dismiss()
                    transitionHandler?.applyTransition(this@ShowNoSavingsFoundNode, TreeTransition.Negative)
                },
                data = PopupViewData(),
            )
        }
    }

    /**
     * Pause dismisses the popup only when it is this node's, which leaves any other node's popup
     * on screen.
     */
    override suspend fun pause() {
        executeInMainScope {
            val popupDisplay = machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?
            if (popupDisplay?.currentPopup?.first == PopupViewType.AutoApplyNoSavingsFound) popupDisplay.dismiss()
        }
    }
}
