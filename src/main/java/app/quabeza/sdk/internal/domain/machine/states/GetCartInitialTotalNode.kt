/*
 * Reads the cart total through the inherited getCartTotal, stores it as the initial total and logs
 * checkout-loaded analytics. It signals Positive for a positive total and Negative otherwise.
 */
package app.quabeza.sdk.internal.domain.machine.states

import app.quabeza.sdk.internal.analytics.logCheckoutLoadedAnalytics

internal class GetCartInitialTotalNode : GetCartTotalNode() {

    override suspend fun execute() {
        val total = this.getCartTotal()
        if (total != null) {
            machine?.stateValues?.set(TreeInventoryType.CART_INITIAL_TOTAL, total)
        }

        // A stored total of 0.0 or below still goes Negative, and analytics then record 0.0 rather
        // than the real value, so a total of -5.0 is logged as 0.0.
        if (total != null && total > 0.0) {
            logCheckoutLoadedAnalytics(total)
            transitionHandler?.applyTransition(this, TreeTransition.Positive)
        } else {
            logCheckoutLoadedAnalytics(0.0)
            transitionHandler?.applyTransition(this, TreeTransition.Negative)
        }
    }

    override fun nextNode(): TreeNode {
        return ShowAutoApplyNode()
    }

    override fun fallbackNode(): TreeNode {
        return ShowCopyCodeNode()
    }
}
