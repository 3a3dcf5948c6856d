/*
 * Tree node that types the coupon under verification into the checkout page's coupon field. It
 * reads the WebView, page config, coupon list and index from its machine's shared state. It then
 * reports Positive or Negative to the transition handler, and ApplyCouponCodeNode follows.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.webkit.WebView
import app.quabeza.sdk.internal.analytics.logAutoApplyErrorAnalytics
import app.quabeza.sdk.internal.domain.model.Coupon
import app.quabeza.sdk.internal.utils.SLog
import unnamed.CheckoutPageConfig

internal class InsertCouponCodeNode : TreeNode() {
    override suspend fun execute() {
        val webView = this.machine?.stateValues?.get(TreeInventoryType.WEB_VIEW) as WebView?
        val config = this.machine?.stateValues?.get(TreeInventoryType.CHECKOUT_CONFIG) as CheckoutPageConfig?
        val couponList = this.machine?.stateValues?.get(TreeInventoryType.COUPON_LIST) as List<Coupon>? ?: emptyList()
        // With no stored index, verification starts at the first coupon, position 0.
        val idx = this.machine?.stateValues?.get(TreeInventoryType.COUPON_INDEX_BEING_VERIFIED) as Int? ?: 0
        if(config == null || webView == null || couponList.isEmpty()) {
            this.transitionHandler?.applyTransition(this, TreeTransition.Negative)
            return
        }
        // Stores the index back so later nodes read the same value, even when it was just
        // defaulted to 0.
        this.machine?.stateValues?.put(TreeInventoryType.COUPON_INDEX_BEING_VERIFIED, idx) //By default
        val coupon = couponList[idx]
        SLog.info("[aa] preparing to verify: $coupon")

        // A missing selector becomes empty, so the executor returns false and the node goes
        // Negative without logging analytics.
        val selector = config.selectorCouponInput ?: ""
        val didExecute = InsertCouponCodeExecutor.evaluateSelector(webView, selector, coupon.code) {
            logAutoApplyErrorAnalytics("coupon_code_input_selector")
        }
        if(didExecute) {
            this.transitionHandler?.applyTransition(
                this,
                TreeTransition.Positive
            )
        } else {
            this.transitionHandler?.applyTransition(
                this,
                TreeTransition.Negative
            )
        }
    }

    override fun nextNode(): TreeNode {
        return ApplyCouponCodeNode()
    }
}
