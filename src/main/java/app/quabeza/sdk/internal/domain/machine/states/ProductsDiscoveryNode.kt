package app.quabeza.sdk.internal.domain.machine.states

import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.ui.PageInfoResult

/**
 * Looks up the product the page shows: other offers for it and alternative products. Either
 * result leads to the discovery FAB; with none, the page's coupons (if any) are offered instead.
 */
internal class ProductsDiscoveryNode : TreeNode() {

    override suspend fun execute() {
        val pageInfo = machine?.stateValues?.get(TreeInventoryType.PAGE_INFO) as PageInfoResult?
        if (pageInfo == null) {
            transitionHandler?.applyTransition(this, TreeTransition.Negative)
            return
        }
        val comparison = Deps.productsService.compareProduct(pageInfo)
        val search = Deps.productsService.searchProducts(pageInfo)
        machine?.setInventoryValue(TreeInventoryType.PRODUCT_COMPARE_DATA, comparison)
        machine?.setInventoryValue(TreeInventoryType.PRODUCT_SEARCH_DATA, search)
        val found = comparison != null || search != null
        transitionHandler?.applyTransition(this, if (found) TreeTransition.Positive else TreeTransition.Negative)
    }

    override fun nextNode(): TreeNode {
        return ShowProductsDiscoveryNode()
    }

    override fun fallbackNode(): TreeNode {
        val couponList = machine?.stateValues?.get(TreeInventoryType.COUPON_LIST) as List<*>?
        return if (couponList.isNullOrEmpty()) TerminalNode() else ShowCopyCodeNode()
    }
}
