/*
 * Checks whether the checkout page shows a coupon error after an apply attempt and routes the
 * machine on that result. execute reads the web view and checkout config from the machine's
 * stateValues and runs evaluateSelector with the configured error selector. It applies a Negative
 * transition when an error element is present and Positive otherwise. Both outcomes lead to
 * NewTotalVerifierNode, and the negative one flags the code as rejected.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.webkit.WebView
import app.quabeza.sdk.internal.analytics.logAutoApplyErrorAnalytics
import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import unnamed.CheckoutPageConfig

internal class ApplyErrorVerifierNode : TreeNode() {
    override suspend fun execute() {
        val webView = machine?.stateValues?.get(TreeInventoryType.WEB_VIEW) as WebView?
        val checkoutConfig = machine?.stateValues?.get(TreeInventoryType.CHECKOUT_CONFIG) as CheckoutPageConfig?
        if (checkoutConfig == null || webView == null) {
            // Missing state ends the step without any transition.
            return
        }

        // check for apply error
        val applyErrorSelector = checkoutConfig.selectorCouponError ?: ""
        val isErrorApplying = evaluateSelector(webView, applyErrorSelector) {
            logAutoApplyErrorAnalytics("apply_error_selector")
        }
        if (isErrorApplying) {
            transitionHandler?.applyTransition(this, TreeTransition.Negative)
        } else {
            transitionHandler?.applyTransition(this, TreeTransition.Positive)
        }
    }

    override fun nextNode(): TreeNode { // proceed with verification of total...
        return NewTotalVerifierNode()
    }

    // A rejected code saved nothing; the loop goes on as it does after any total.
    override fun fallbackNode(): TreeNode = NewTotalVerifierNode(codeRejected = true)

    // returns whether an element matching the selector is present; calls onError if the script result is unusable
    suspend fun evaluateSelector(webView: WebView, selector: String, onError: () -> Unit): Boolean {
        // No configured error selector counts as no error.
        if (selector.isEmpty()) {
            return false
        }
        // The selector is inserted verbatim into a JavaScript template literal and passed to
        // querySelector.
        val script = """
        (function() {
            var input = document.querySelector(`$selector`);
            if (input) {
                return true;
            }
            return false;
        })();
    """
        // WebView calls must run on the main thread, so the evaluation switches to
        // Dispatchers.Main.
        val context = Dispatchers.Main + SupervisorJob() +
            CoroutineExceptionHandler { _, throwable -> SLog.error("evaluating js failed", throwable) }
        val result: TreeNode.JsResult<Boolean> = withContext(context) {
            // Bridges evaluateJavascript's callback into this suspend call, and each branch
            // resumes the continuation once.
            suspendCancellableCoroutine { continuation ->
                if (webView.parent == null) {
                    // A web view with no parent is reported as an error without running the
                    // script.
                    continuation.resume(TreeNode.JsResult.Error("WebView not attached to window"))
                } else {
                    webView.evaluateJavascript(script.trim()) { value ->
                        val jsResult: TreeNode.JsResult<Boolean> = try {
                            // The callback receives the script result as a JSON string, so "true"
                            // parses to true and any other value, including "null", parses to
                            // false.
                            TreeNode.JsResult.Success(java.lang.Boolean.parseBoolean(value))
                        } catch (e: Exception) {
                            SLog.error("[aa] eval: $value", e)
                            TreeNode.JsResult.Error(e.message ?: "Error parsing result")
                        }
                        continuation.resume(jsResult)
                    }
                }
            }
        }
        return if (result is TreeNode.JsResult.Success) {
            result.value
        } else {
            // An unusable result is treated as no error, so execute then takes the Positive
            // transition.
            onError()
            false
        }
    }
}
