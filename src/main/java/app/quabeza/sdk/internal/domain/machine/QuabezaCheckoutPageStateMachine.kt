/*
 * Sets up the checkout-page machine: its inventory is marked as a checkout page when it is built,
 * and its tree starts at the auto-apply data check.
 */
package app.quabeza.sdk.internal.domain.machine

import app.quabeza.sdk.internal.domain.machine.states.AutoApplyDataVerifierNode
import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType
import app.quabeza.sdk.internal.domain.machine.states.TreeNode
import app.quabeza.sdk.internal.ui.PopupDisplay

internal class QuabezaCheckoutPageStateMachine(popupDisplay: PopupDisplay) : StateMachine(popupDisplay) {

    init {
        stateValues[TreeInventoryType.IS_CHECKOUT_PAGE] = true
    }

    override fun createInitialNode(): TreeNode =
        AutoApplyDataVerifierNode()
}
