/*
 * Checks whether the domain of the current URL has an active demand and signals Positive or
 * Negative, after first dismissing any shown popup. fallbackNode sends checkout pages to the
 * auto-apply data check and all other pages to the product check.
 */
package app.quabeza.sdk.internal.domain.machine.states

import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.utils.SLog
import unnamed.extractDomain

internal class DemandVerifierNode : TreeNode() {

    private val repo = lazy { Deps.repo.value }

    override suspend fun execute() {

        executeInMainScope {
            (machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?)
                ?.dismiss()
        }

        // If no current URL is stored, execute returns without applying any transition.
        val url = (machine?.stateValues?.get(TreeInventoryType.CURRENT_URL) as String?)
            ?: return

        val domain = extractDomain(url)
        if (repo.value.hasActiveDemand(domain).not()) {
            transitionHandler?.applyTransition(this, TreeTransition.Negative)
        } else {
            SLog.info("active demands: ${repo.value.getDemands(domain)}")
            transitionHandler?.applyTransition(this, TreeTransition.Positive)
        }
    }

    override fun fallbackNode(): TreeNode {
        // Only a stored Boolean true counts here; null or any other value takes the product
        // branch.
        val isCheckoutPage =
            machine?.stateValues?.get(TreeInventoryType.IS_CHECKOUT_PAGE) == true
        return if (isCheckoutPage) {
            AutoApplyDataVerifierNode()
        } else {
            ProductVerifierNode()
        }
    }

    override fun nextNode(): TreeNode {
        return ShowDemandApplierNode()
    }
}
