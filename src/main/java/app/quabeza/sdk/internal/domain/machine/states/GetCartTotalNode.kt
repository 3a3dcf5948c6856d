/*
 * Reads the cart total and currency symbol from a checkout page shown in a WebView, for state
 * machine nodes that extend this class. getCartTotal takes the WebView and checkout config from
 * the machine's stateValues and waits for the page to load. It then runs JavaScript through
 * evaluateSelector and findCurrencySymbol, which both use the configured total-element selector.
 * Both helpers switch to the main thread, suspend until the WebView callback answers, and call
 * their onFailure hook only when evaluation errors. A found currency symbol is written back into
 * stateValues.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.webkit.ValueCallback
import android.webkit.WebView

import app.quabeza.sdk.internal.analytics.logAutoApplyErrorAnalytics
import app.quabeza.sdk.internal.utils.SLog

import kotlin.coroutines.resume
import kotlin.reflect.KClass

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import unnamed.CheckoutPageConfig

internal abstract class GetCartTotalNode: TreeNode() {

    /**
     * Returns null when the WebView or checkout config is missing from stateValues. The currency
     * symbol is looked up until one is found, then kept for the machine.
     */
    suspend fun getCartTotal(): Double? {
        val webView = machine?.stateValues?.get(TreeInventoryType.WEB_VIEW) as WebView?
        val checkoutConfig =
            machine?.stateValues?.get(TreeInventoryType.CHECKOUT_CONFIG) as CheckoutPageConfig?

        if (checkoutConfig == null || webView == null) {
            return null
        }

        // A missing selector becomes empty, and both helpers then return null at once without
        // running any script or calling onFailure.
        val selectorOrderTotalElement = checkoutConfig.selectorOrderTotalElement ?: ""
        // The page must be loaded before querySelector can find the total element.
        WebViewUtils.waitForWebViewLoaded(webView)
        val cartTotal =
            evaluateSelector(
                webView,
                selectorOrderTotalElement,
                onFailure = { logAutoApplyErrorAnalytics("order_total_selector") })

        //save currency symbol if not yet in stateValues
        if (machine?.stateValues?.containsKey(TreeInventoryType.CURRENCY_SYMBOL) == false) {
            // A null symbol leaves the key unset, so a later call to getCartTotal searches again.
            val symbol =
                findCurrencySymbol(
                    webView,
                    selectorOrderTotalElement,
                    onFailure = { logAutoApplyErrorAnalytics("currency_symbol_selector") })
            if (symbol != null) {
                machine?.stateValues?.set(TreeInventoryType.CURRENCY_SYMBOL, symbol)
            }
        }
        // The total is returned whether or not a currency symbol was found.
        return cartTotal
    }

    suspend fun evaluateSelector(
        webView: WebView, selector: String,
        onFailure: () -> Unit
    ): Double? {
        // The selector is placed inside a backtick literal passed to querySelector; the script
        // returns the element's innerText, or null when nothing matches.
        val jsCode =
            if (selector.isNotEmpty()) {
                """
        (function() {
            var element = document.querySelector(`$selector`);
            return element ? element.innerText : null;
        })();
    """
            } else {
                return null
            }

        // The script runs on Dispatchers.Main because Android WebView calls such as
        // evaluateJavascript must happen on the UI thread.
        val evaluation = withContext(
            Dispatchers.Main + SupervisorJob() + CoroutineExceptionHandler { _, _ -> }
        ) {
            SLog.info("evaluating: $jsCode")
            suspendCancellableCoroutine<JsResult<String>> { continuation ->
                if (webView.parent == null) {
                    // A WebView with no parent resolves to an Error without evaluating, so the
                    // caller's onFailure runs.
                    continuation.resume(JsResult.Error("WebView not attached to window"))
                } else {
                    // The callback receives the script result as a JSON-encoded string, for
                    // example "\"$1,234.50\"" for the text $1,234.50.
                    webView.evaluateJavascript(jsCode.trim(), ValueCallback<String> { value ->
                        val jsResult: JsResult<String> = try {
                            // parse the raw callback value as the expected result type
                            val resultClass: KClass<*> = String::class
                            when (resultClass) {
                                // A null callback value fails this cast, and the catch below turns
                                // it into an Error.
                                String::class -> JsResult.Success(value as String)
                                Int::class -> JsResult.Success(value!!.toIntOrNull() as String)
                                Double::class -> JsResult.Success(value!!.toDoubleOrNull() as String)
                                Boolean::class -> JsResult.Success(value.toBoolean() as String)
                                else -> throw IllegalArgumentException("Unsupported type")
                            }
                        } catch (e: Exception) {
                            SLog.error("[aa] eval: $value", e)
                            JsResult.Error(e.message ?: "Error parsing result")
                        }
                        // The continuation is resumed once, from this callback, whether parsing
                        // succeeded or failed.
                        continuation.resume(jsResult)
                    })
                }
            }
        }

        return when (val result = evaluation) {
            is JsResult.Success -> {
                // Only digits and dots are kept. "\"$1,234.50\"" becomes "1234.50", giving 1234.5.
                // A JSON null becomes "" and returns null without onFailure. Text such as
                // "1.234,50" becomes "1.23450" and parses as 1.2345.
                result.value.replace("[^0-9.]".toRegex(), "").toDoubleOrNull()
            }

            is JsResult.Error -> {
                onFailure()
                null
            }
        }
    }

    suspend fun findCurrencySymbol(
        webView: WebView,
        selector: String,
        onFailure: () -> Unit
    ): String? {
        // The script walks from the matched element to its next sibling, or to its parent when
        // there is no sibling. It returns the first match, either a capitalised three-letter word
        // or any Unicode currency character. For example, "Total: €5" gives "€" and "USD 10" gives
        // "USD".
        val jsCode =
            if (selector.isNotEmpty()) {
 """
        (function findCurrencySymbol() {
            const currencyRegex = /\b[A-Z][a-zA-Z]{2}\b|[\p{Sc}]/u;
            let element = document.querySelector(`$selector`);
        
            while (element) {
                if (currencyRegex.test(element.textContent)) {
                    return element.textContent.match(currencyRegex)[0];
                }
                element = element.nextElementSibling || element.parentElement;
            }
        
            return null;
        })();
    """
            } else return null

        val evaluation = withContext(
            Dispatchers.Main + SupervisorJob() + CoroutineExceptionHandler { _, _ -> }
        ) {
            SLog.info("evaluating: $jsCode")
            suspendCancellableCoroutine<JsResult<String>> { continuation ->
                if (webView.parent == null) {
                    continuation.resume(JsResult.Error("WebView not attached to window"))
                } else {
                    webView.evaluateJavascript(jsCode.trim(), ValueCallback<String> { value ->
                        val jsResult: JsResult<String> = try {
                            // parse the raw callback value as the expected result type
                            val resultClass: KClass<*> = String::class
                            when (resultClass) {
                                String::class -> JsResult.Success(value as String)
                                Int::class -> JsResult.Success(value!!.toIntOrNull() as String)
                                Double::class -> JsResult.Success(value!!.toDoubleOrNull() as String)
                                Boolean::class -> JsResult.Success(value.toBoolean() as String)
                                else -> throw IllegalArgumentException("Unsupported type")
                            }
                        } catch (e: Exception) {
                            SLog.error("[aa] eval: $value", e)
                            JsResult.Error(e.message ?: "Error parsing result")
                        }
                        continuation.resume(jsResult)
                    })
                }
            }
        }

        val symbol =
            when (val result = evaluation) {
                is JsResult.Success -> {
                    // The callback value is JSON-encoded, so "\"€\"" becomes "€"; null means none found.
                    val value = result.value.replace("\"", "")
                    SLog.info("[aa] currency symbol: $value")
                    // The script's null arrives as the text "null", which is mapped to a Kotlin
                    // null here.
                    value.takeUnless { it == "null" }
                }
                is JsResult.Error -> {
                    // Only an evaluation error counts as a failure; a page with no symbol just
                    // yields null.
                    onFailure()
                    null
                }
            }
        return symbol
    }
}
