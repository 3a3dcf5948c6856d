/*
 * Looks up checkout config and coupons for the page URL held in the inventory and picks the
 * branch: found data is saved under CHECKOUT_CONFIG and COUPON_LIST before a positive transition,
 * none gives a negative one.
 */
package app.quabeza.sdk.internal.domain.machine.states

import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.domain.CouponsRepo
import unnamed.DomainData

internal data object AutoApplyConfigProvisionNode : TreeNode() {
    private val couponsRepoLazy = lazy { provideCouponsRepo() }

    private val couponsRepo by couponsRepoLazy
    private fun provideCouponsRepo() : CouponsRepo = Deps.couponsRepo()

    override suspend fun execute() {
        val currentUrl: String? = inventory?.get(TreeInventoryType.CURRENT_URL) as String?
        if (currentUrl == null) {
            return
        }

        val domainData: DomainData? = couponsRepo.getDomainData(currentUrl)
        if (domainData != null) {
            inventory?.save(TreeInventoryType.CHECKOUT_CONFIG, domainData.checkoutConfig)
            inventory?.save(TreeInventoryType.COUPON_LIST, domainData.coupons)

            listener?.onReadyForTransition(this, TreeTransition.Positive)
        } else {
            listener?.onReadyForTransition(this, TreeTransition.Negative)
        }
    }

    override fun getNextNode(): TreeNode {
        // The verifier comes next whichever transition was reported.
        return AutoApplyDataVerifierNode()
    }

}
