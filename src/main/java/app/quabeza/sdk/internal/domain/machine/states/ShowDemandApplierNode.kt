package app.quabeza.sdk.internal.domain.machine.states

import android.content.Context
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.domain.browsers.UrlFollower
import unnamed.extractDomain

/**
 * Sends the page through the store's active demand (its redirect link) and marks the demand as
 * used. Without a demand, context or URL follower it goes on as a page without demand.
 */
internal class ShowDemandApplierNode : TreeNode() {

    private val repo = lazy { Deps.repo.value }

    override suspend fun execute() {
        val url = machine?.stateValues?.get(TreeInventoryType.CURRENT_URL) as String? ?: return
        val context = machine?.stateValues?.get(TreeInventoryType.CONTEXT) as Context?
        val follower = machine?.stateValues?.get(TreeInventoryType.URL_FOLLOWER) as UrlFollower?
        val demand = repo.value.getDemands(extractDomain(url)).firstOrNull()
        if (demand == null || context == null || follower == null) {
            transitionHandler?.applyTransition(this, TreeTransition.Negative)
            return
        }
        executeInMainScope {
            follower.follow(context, url, demand.redirectUrl, Deps.sdkConfig.value)
        }
        repo.value.markAsUsed(demand)
        transitionHandler?.applyTransition(this, TreeTransition.Positive)
    }

    override fun fallbackNode(): TreeNode {
        return if (machine?.stateValues?.get(TreeInventoryType.IS_CHECKOUT_PAGE) == true) {
            AutoApplyDataVerifierNode()
        } else {
            ProductVerifierNode()
        }
    }
}
