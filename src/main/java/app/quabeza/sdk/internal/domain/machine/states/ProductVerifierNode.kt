/*
 * Runs a page-info detector script inside the shared WebView and uses its result to choose the
 * machine's next step. execute reads the URL and WebView from the machine's state values and calls
 * injectAndRunDetector. That method loads the script once from assets and waits for the page-load
 * deferred. It evaluates the script on the main thread and decodes the JSON result, retrying a few
 * times. A result with a product name is stored under PAGE_INFO and leads to a Positive
 * transition; any other outcome leads to a Negative one.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.content.Context
import android.webkit.WebView
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.ui.PageInfoResult
import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import unnamed.extractDomain
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.seconds

internal class ProductVerifierNode : TreeNode() {

    /**
     * Lenient decoding so extra or loosely formatted fields in the script's output do not fail
     * parsing.
     */
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * Cached script text, read lazily on the first call. It stays null if the context is missing
     * or reading fails, so the read is tried again on the next call.
     */
    var pageInfoScript: String? = null

    /**
     * If either the URL or the WebView is missing from state, the transition is Negative without
     * running the script.
     */
    override suspend fun execute() {
        val url = machine?.stateValues?.get(TreeInventoryType.CURRENT_URL) as String?
        val webView = machine?.stateValues?.get(TreeInventoryType.WEB_VIEW) as WebView?
        if (url == null || webView == null) {
            transitionHandler?.applyTransition(this, TreeTransition.Negative)
            return
        }
        val output = injectAndRunDetector(url, webView, 0)
        if (output != null) {
            transitionHandler?.applyTransition(this, TreeTransition.Positive)
            return
        }
        transitionHandler?.applyTransition(this, TreeTransition.Negative)
    }

    /**
     * The checkout flag takes priority over coupons. With the checkout flag true and three
     * coupons, the result is still AutoApplyDataVerifierNode.
     */
    override fun fallbackNode(): TreeNode {
        val isFromCheckout = machine?.stateValues?.get(TreeInventoryType.IS_CHECKOUT_PAGE) as Boolean?
        if (isFromCheckout == true) {
            return AutoApplyDataVerifierNode()
        }
        val couponList = machine?.stateValues?.get(TreeInventoryType.COUPON_LIST) as List<*>?
        if (couponList != null && couponList.isNotEmpty()) {
            return ShowCopyCodeNode()
        }
        return TerminalNode()
    }

    override fun nextNode(): TreeNode {
        return ProductsDiscoveryNode()
    }

    /**
     * Called recursively, with iteration counting attempts: iterations 0, 1 and 2 run, one second
     * apart, and iteration 3 returns null.
     */
    suspend fun injectAndRunDetector(url: String, webView: WebView, iteration: Int = 0): PageInfoResult? {
        if (iteration == 3) {
            return null
        }
        if (pageInfoScript == null) {
            val context = machine?.stateValues?.get(TreeInventoryType.CONTEXT) as Context?
            pageInfoScript = context?.let { ctx ->
                try {
                    ctx.assets.open("pageInfoRunner.js").bufferedReader().readText()
                } catch (e: Exception) {
                    SLog.error("Could not load pageInfoRunner.js", e)
                    null
                }
            }
        }
        // Without script text the method gives up at once, without the delayed retry.
        val scriptToRun = pageInfoScript ?: return null

        // Wrapping in a function expression makes the detector's return value the value that
        // evaluateJavascript reports back.
        val wrappedScript = """
            (function() {
                // Inject the entire script content directly
                $scriptToRun

                const result = quabezaPageInfo()
                return result;
            })();
        """.trimIndent()

        // Wait for the page load and only run the detector on the page it was requested for
        val loadFinished = machine?.stateValues?.get(TreeInventoryType.LOAD_FINISHED_DEFERRED) as Deferred<*>?
        val loadedUrl = loadFinished?.await() as String?
        if (extractDomain(url) != extractDomain(loadedUrl ?: "")) {
            // Only domains are compared, so another path on the same site passes. A mismatch
            // returns null without any further retries.
            SLog.debug("[aa] URL mismatch: $url != $loadedUrl")
            return null
        }

        // WebView calls must run on the main thread, so evaluation switches to the Main
        // dispatcher.
        val output: JsResult<String> = withContext(Dispatchers.Main + SupervisorJob() + CoroutineExceptionHandler { _, _ -> }) {
            SLog.debug("evaluating: $wrappedScript")
            suspendCancellableCoroutine<JsResult<String>> { continuation ->
                if (webView.parent == null) {
                    continuation.resume(JsResult.Error("WebView not attached to window"))
                    return@suspendCancellableCoroutine
                }

                webView.evaluateJavascript(wrappedScript.trim()) { result ->
                    try {
                        // The callback delivers the result as a JSON-encoded string. A null
                        // callback value becomes an Error instead of a Success.
                        val parsedResult = JsResult.Success(result ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String"))
                        continuation.resume(parsedResult)
                    } catch (e: Exception) {
                        SLog.info("[aa] eval: $result", e)
                        continuation.resume(JsResult.Error(e.message ?: "Error parsing result"))
                    }
                }
            }
        }
        var pageInfo: PageInfoResult? = null
        when (output) {
            is JsResult.Success -> {
                // A script that returns null or undefined produces the literal text "null". That
                // text is skipped and the attempt is retried.
                if (output.value != "null") {
                    try {
                        SLog.debug("[aa] product verifier: $output")
                        pageInfo = json.decodeFromString<PageInfoResult>(output.value)
                        Deps.context
                        // A decoded result counts only if it has a product name. Otherwise it is
                        // discarded, nothing is stored and the attempt is retried.
                        if (pageInfo.productInfo?.name != null) {
                            SLog.info("Product name: ${pageInfo.productInfo?.name}")
                            machine?.stateValues?.put(TreeInventoryType.PAGE_INFO, pageInfo)
                        } else {
                            pageInfo = null
                        }
                    } catch (e: Exception) {
                        SLog.error("Error parsing JSON", e)
                        pageInfo = null
                    }
                } else {
                    Deps.context
                }
            }

            is JsResult.Error -> {
                Deps.context
            }
        }

        if (pageInfo != null) {
            return pageInfo
        }

        // Waits one second so the page can settle before the next attempt.
        delay(1.seconds)
        return injectAndRunDetector(url, webView, iteration + 1)
    }
}
