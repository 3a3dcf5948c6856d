/*
 * Fills a page input with a given value by running a small script in a WebView and reports whether
 * any element matched the selector. The WebView callback is turned into a suspending call. Its
 * outcome becomes a Boolean, and a separate failure hook runs for errors but not for a missing
 * element.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.webkit.ValueCallback
import android.webkit.WebView
import app.quabeza.sdk.internal.utils.SLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal object InsertCouponCodeExecutor {
    /**
     * Returns true only when the selector matched and the value was set. An empty selector or no
     * match gives false without calling onFailure, which runs only on an Error result, such as a
     * detached view.
     */
    suspend fun evaluateSelector(view: WebView, selector: String, value: String, onFailure: () -> Unit): Boolean {
        if(selector.isEmpty()) return false
        // The value is quoted as a JS string literal so that quotes in a coupon code cannot break out of the script
        val script = """
        (function() {
            var input = document.querySelector(`$selector`);
            if (input) {
                input.value = ${JSONObject.quote(value)};
                return true;
            }
            return false;
        })();
    """
        // WebView scripting has to run on the main thread, so the whole bridge switches there
        // before touching the view.
        val result = withContext(Dispatchers.Main + SupervisorJob() + CoroutineExceptionHandler { _, _ -> }) {
            suspendCancellableCoroutine<TreeNode.JsResult<Boolean>> { continuation ->
                if (view.parent == null) {
                    continuation.resume(TreeNode.JsResult.Error("WebView not attached to window"))
                } else {
                    // The script's boolean comes back as text, and only the text true becomes a
                    // true result.
                    view.evaluateJavascript(script.trim(), ValueCallback<String> { jsValue ->
                        val parsed: TreeNode.JsResult<Boolean> = try {
                            TreeNode.JsResult.Success(jsValue.toBoolean())
                        } catch (e: Exception) {
                            SLog.error("[aa] eval: $jsValue", e)
                            TreeNode.JsResult.Error(e.message ?: "Error parsing result")
                        }
                        continuation.resume(parsed)
                    })
                }
            }
        }
        return if(result is TreeNode.JsResult.Success) {
            result.value
        } else {
            onFailure()
            false
        }
    }
}
