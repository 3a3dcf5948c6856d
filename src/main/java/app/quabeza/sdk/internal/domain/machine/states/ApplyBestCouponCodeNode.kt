/*
 * Applies the coupon chosen by an earlier step. It reads the web view, checkout page config,
 * coupon list and best-coupon index from the machine's shared state values. It types that coupon's
 * code into the configured input and taps the apply button. It then waits the configured delay and
 * hands the code to an optional external applier before reporting a Positive transition.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.webkit.WebView
import app.quabeza.sdk.internal.analytics.logAutoApplyErrorAnalytics
import app.quabeza.sdk.internal.domain.CouponCodeApplier
import app.quabeza.sdk.internal.domain.model.Coupon
import kotlinx.coroutines.delay
import unnamed.CheckoutPageConfig

internal class ApplyBestCouponCodeNode : TreeNode() {
    override suspend fun execute() {
        // Get all dependencies from state machine
        val webView = machine?.stateValues?.get(TreeInventoryType.WEB_VIEW) as WebView?
        val checkoutConfig =
            machine?.stateValues?.get(TreeInventoryType.CHECKOUT_CONFIG) as CheckoutPageConfig?
        val couponList = machine?.stateValues?.get(TreeInventoryType.COUPON_LIST) as List<Coupon>?
            ?: emptyList()
        // Defaults to -1 when no index was stored, which the check below treats as nothing
        // detected.
        val bestCouponIndex =
            machine?.stateValues?.get(TreeInventoryType.BEST_COUPON_INDEX_DETECTED) as Int? ?: -1

        // A missing web view or config, or a negative index, ends the node with Negative and skips
        // every page action.
        if (checkoutConfig == null || webView == null || bestCouponIndex < 0) {
            transitionHandler?.applyTransition(
                transition = TreeTransition.Negative,
                node = this,
            )
            return
        }


        // Insert coupon code into input field
        InsertCouponCodeExecutor.evaluateSelector(
            view = webView,
            selector = checkoutConfig.selectorCouponInput ?: "",
            value = couponList[bestCouponIndex].code,
        ) {
            // Failures here are only logged, and the node still goes on to tap the apply button.
            logAutoApplyErrorAnalytics("insert_coupon_code_selector")
        }

        // Click apply coupon button
        ApplyCouponButtonExecutor.execute(
            selector = checkoutConfig.selectorCouponApplyButton ?: "",
            waitForReload = checkoutConfig.reloadOnApply == true,
            webView = webView,
        ) {
            // The button tap's Boolean result is not read, so a failed or missing tap still leads
            // on to the Positive transition.
            logAutoApplyErrorAnalytics("apply_coupon_code_selector")
        }

        // Wait the configured delay before continuing
        delay((checkoutConfig.delayAfterCouponMs ?: 0).toLong())

        // Call external coupon code applier if available
        val externalApplier =
            machine?.stateValues?.get(TreeInventoryType.EXTERNAL_COUPON_CODE_APPLIER) as CouponCodeApplier?
        externalApplier?.applyCoupon(couponList[bestCouponIndex].code)

        // Reached on every path past the guard, whatever the insert and tap produced.
        transitionHandler?.applyTransition(transition = TreeTransition.Positive, node = this)
    }

    override fun nextNode(): TreeNode = TerminalNode()
}
