/*
 * Pauses between coupon attempts, then reports Positive and names ClickBeforeStartNode as its
 * successor.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.webkit.WebView
import kotlinx.coroutines.delay
import unnamed.CheckoutPageConfig

internal class WaitBetweenCouponsApplyNode : TreeNode() {

    override suspend fun execute() {
        val config = machine?.getStateValue<CheckoutPageConfig>(TreeInventoryType.CHECKOUT_CONFIG)
        val defaultDelay = config?.delayBetweenCouponMs

        // If delayBetweenCouponMs is configured, the node sleeps that long; 1500 gives 1.5 s.
        // Otherwise it polls the WebView for at least 1.5 s (a 0.5 s start, then 1 s per check),
        // or continues at once if there is no WebView.
        if (config == null || defaultDelay == null) {
            machine?.getStateValue<WebView>(TreeInventoryType.WEB_VIEW).apply {
                this?.let {
                    WebViewUtils.waitForWebViewLoaded(it)
                }
            }
        } else {
            delay(defaultDelay.toLong())
        }


        transitionHandler?.applyTransition(this, TreeTransition.Positive)
    }

    override fun nextNode(): TreeNode {
        return ClickBeforeStartNode()
    }
}
