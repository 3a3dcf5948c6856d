/*
 * Decides whether the checkout page has what automatic coupon application needs. First it
 * dismisses any shown popup on the main scope. Then execute reads the checkout config and the
 * coupon list from the machine's shared state values. It reports Positive only when the config has
 * a coupon input selector and the list holds at least one coupon. fallbackNode runs the same test
 * to choose between the copy-code node and the terminal node.
 */
package app.quabeza.sdk.internal.domain.machine.states

import app.quabeza.sdk.internal.ui.PopupDisplay
import unnamed.CheckoutPageConfig

internal class AutoApplyDataVerifierNode : TreeNode() {

    override suspend fun execute() {

        executeInMainScope {
            (machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?)
                ?.dismiss()
        }

        val checkoutConfig =
            machine?.stateValues?.get(TreeInventoryType.CHECKOUT_CONFIG) as CheckoutPageConfig?

        if (checkoutConfig != null) {
            val isCouponInputAvailable = checkoutConfig.selectorCouponInput.isNullOrEmpty().not()

            val couponList =
                machine?.stateValues?.get(TreeInventoryType.COUPON_LIST) as List<*>?
            val isCouponListAvailable =
                couponList.isNullOrEmpty().not() && isCouponInputAvailable

            val transition = if (isCouponListAvailable) {
                TreeTransition.Positive
            } else {
                TreeTransition.Negative
            }
            transitionHandler?.applyTransition(this, transition)

        } else {
            transitionHandler?.applyTransition(this, TreeTransition.Negative)
        }
    }

    override fun fallbackNode(): TreeNode {
        val checkoutConfig =
            machine?.stateValues?.get(TreeInventoryType.CHECKOUT_CONFIG) as CheckoutPageConfig?
        val couponList =
            machine?.stateValues?.get(TreeInventoryType.COUPON_LIST) as List<*>? ?: listOf<Any?>()

        // When the config is null, the safe call yields null, so isNullOrEmpty is true and the
        // input counts as unavailable, which leads to TerminalNode.
        val isCouponInputAvailable = checkoutConfig?.selectorCouponInput.isNullOrEmpty().not()
        val isCouponListAvailable = couponList.isNotEmpty() && isCouponInputAvailable

        return when {
            isCouponListAvailable -> {
                ShowCopyCodeNode()
            }
            else -> {
                TerminalNode()
            }
        }
    }

    override fun nextNode(): TreeNode {
        return GetCartInitialTotalNode()
    }
}
