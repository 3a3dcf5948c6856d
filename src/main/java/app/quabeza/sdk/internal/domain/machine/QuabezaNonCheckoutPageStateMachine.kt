/*
 * Sets up the machine for pages that are not checkouts: its inventory flags the page as
 * non-checkout when it is built, and its tree begins with the demand check.
 */
package app.quabeza.sdk.internal.domain.machine

import app.quabeza.sdk.internal.domain.machine.states.DemandVerifierNode
import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType
import app.quabeza.sdk.internal.domain.machine.states.TreeNode
import app.quabeza.sdk.internal.ui.PopupDisplay

internal class QuabezaNonCheckoutPageStateMachine(popupDisplay: PopupDisplay) : StateMachine(popupDisplay) {

  init {
    stateValues[TreeInventoryType.IS_CHECKOUT_PAGE] = false
  }

  override fun createInitialNode(): TreeNode {
    return DemandVerifierNode()
  }
}
