/*
 * Taps the coupon apply button by running a querySelector click script in the WebView. It suspends
 * until the script's callback delivers a result and can then wait for a page reload. It returns
 * whether an element was found and clicked.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.webkit.WebView
import app.quabeza.sdk.internal.utils.SLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/** Executor for clicking the coupon apply button */
object ApplyCouponButtonExecutor {
    suspend fun execute(
        selector: String,
        waitForReload: Boolean,
        webView: WebView,
        logErrorAnalytics: () -> Unit,
    ): Boolean {
        val result = evaluateButtonTap(webView, selector, logErrorAnalytics)

        // Wait for potential page reload if configured
        if (waitForReload) {
            // Runs after the tap whatever its outcome, so a reload can be waited for even when
            // nothing was clicked.
            WebViewUtils.waitForWebViewLoaded(webView)
        }

        return result
    }

    suspend fun evaluateButtonTap(webView: WebView, selector: String, logErrorAnalytics: () -> Unit): Boolean {
        // An empty selector returns false without running any script or logging analytics.
        if (selector.isEmpty()) return false

        // The selector is placed inside a JavaScript template literal, and the script returns true
        // only when a matching element exists.
        val script = """
        (function() {
            var button = document.querySelector(`$selector`);
            if (button) {
                button.click();
                return true;
            }
            return false;
        })();
    """

        // WebView calls must run on the main thread, so the script is evaluated under
        // Dispatchers.Main.
        val result = withContext(Dispatchers.Main + SupervisorJob() + CoroutineExceptionHandler { _, _ -> }) {
            suspendCancellableCoroutine<TreeNode.JsResult<Boolean>> { continuation ->
                if (webView.parent == null) {
                    continuation.resume(TreeNode.JsResult.Error("WebView not attached to window"))
                    return@suspendCancellableCoroutine
                }

                webView.evaluateJavascript(script.trim()) { rawValue ->
                    val jsResult = try {
                        // Parse the script's result as a Boolean
                        val value = rawValue.toBoolean()
                        TreeNode.JsResult.Success(value)
                    } catch (e: Exception) {
                        SLog.debug("[aa] eval: $rawValue", e)
                        TreeNode.JsResult.Error(e.message ?: "Error parsing result")
                    }
                    continuation.resume(jsResult)
                }
            }
        }

        return when (result) {
            is TreeNode.JsResult.Success -> {
                result.value
            }

            else -> {
                // Only Error results are logged, such as a detached web view or a parse failure.
                logErrorAnalytics()
                return false
            }
        }
    }
}
