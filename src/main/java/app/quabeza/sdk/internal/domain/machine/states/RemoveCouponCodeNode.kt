/*
 * Taps the coupon remove button on a checkout page shown in a WebView, then moves the tree machine
 * on. execute reads the WebView and checkout config from the machine's shared state values and
 * taps the button through evaluateButtonTap. It waits for a reload if one is configured, then
 * applies a Positive transition that leads to WaitBetweenCouponsApplyNode.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.webkit.WebView

import app.quabeza.sdk.internal.analytics.logAutoApplyErrorAnalytics
import app.quabeza.sdk.internal.utils.SLog

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

import unnamed.CheckoutPageConfig

internal class RemoveCouponCodeNode : TreeNode() {
    override suspend fun execute() {
        // If either value is absent, execute returns without applying any transition.
        val webView = machine?.stateValues?.get(TreeInventoryType.WEB_VIEW) as WebView?
        val checkoutConfig =
            machine?.stateValues?.get(TreeInventoryType.CHECKOUT_CONFIG) as CheckoutPageConfig?
        if (checkoutConfig == null || webView == null) return

        // A missing selector becomes empty, so evaluateButtonTap returns false and does not call
        // onError.
        val selector = checkoutConfig.selectorCouponRemoveButton ?: ""
        val couponRemoved = evaluateButtonTap(webView, selector) {
            logAutoApplyErrorAnalytics("coupon_remove_button_selector")
        }
        // The wait runs only when the click was reported and reloadOnRemove is exactly true; null
        // counts as false.
        if (couponRemoved && checkoutConfig.reloadOnRemove == true) {
            WebViewUtils.waitForWebViewLoaded(webView)
        }

        // The transition is Positive whether or not the button was found.
        transitionHandler?.applyTransition(this, TreeTransition.Positive)
    }

    override fun nextNode(): TreeNode {
        return WaitBetweenCouponsApplyNode()
    }

    suspend fun evaluateButtonTap(
        webView: WebView,
        selector: String,
        onError: () -> Unit,
    ): Boolean {
        if (selector.isEmpty()) return false

        // The script returns true only when an element matched the selector and was clicked.
        val script = """
        (function() {
            var button = document.querySelector(`${selector}`);
            if (button) {
                button.click();
                return true;
            }
            return false;
        })();
    """

        // WebView scripts are run from the main dispatcher.
        val result = withContext(Dispatchers.Main + SupervisorJob() + CoroutineExceptionHandler { _, _ -> }) {
            suspendCancellableCoroutine<JsResult<Boolean>> { continuation ->
                // A detached WebView cannot run scripts
                if (webView.parent == null) {
                    continuation.resume(
                        JsResult.Error("WebView not attached to window")
                    )
                } else {
                    // The callback's string "true" parses to true; any other string gives false.
                    webView.evaluateJavascript(script.trim()) { value ->
                        val parsed = try {
                            JsResult.Success(value.toBoolean())
                        } catch (e: Exception) {
                            SLog.error("[aa] eval: $value", e)
                            JsResult.Error(e.message ?: "Error parsing result")
                        }

                        continuation.resume(parsed)
                    }
                }
            }
        }

        // onError runs only when evaluation failed, such as for a detached WebView; a missing
        // button yields Success(false) and skips it.
        return if (result is JsResult.Success) result.value else {
            onError()
            false
        }
    }
}
