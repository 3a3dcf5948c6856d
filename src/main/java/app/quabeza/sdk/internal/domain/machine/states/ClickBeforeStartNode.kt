/*
 * Drives one step of a coupon auto-apply state machine by reading a WebView and a checkout config
 * from the machine's shared stateValues. It first checks whether the coupon input selector already
 * matches an element on the page. If not, it clicks the start selector and waits for the WebView
 * to load after a successful click. Both branches then apply the Positive transition, and nextNode
 * supplies InsertCouponCodeNode. The two helpers run a small script on the main thread, turn the
 * evaluateJavascript callback into a suspend result through JsResult, and report only evaluation
 * failures through the onNotSuccess callback.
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

/**
 * Кликает кнопку запуска процесса применения купона.
 *
 * Вход: WebView + CheckoutPageConfig.
 *   - [selectorCouponInput] — если поле уже есть на странице, клик не нужен
 *   - [selectorClickBeforeStart] — иначе кликаем его и ждём загрузки WebView
 *
 * Переходы:
 *   - Positive — после проверки поля или клика по кнопке → [InsertCouponCodeNode]
 *
 * Без WebView или CheckoutPageConfig узел завершается без перехода.
 */
internal class ClickBeforeStartNode : TreeNode() {
    override suspend fun execute() {
        // The safe-cast results are null when the machine is absent or a key has not been stored,
        // and the early return below then ends the node with no transition.
        val webView = machine?.stateValues?.get(TreeInventoryType.WEB_VIEW) as WebView?
        val checkoutPageConfig = machine?.stateValues?.get(TreeInventoryType.CHECKOUT_CONFIG) as CheckoutPageConfig?

        if (checkoutPageConfig == null || webView == null) {
            return
        }

        // A null selectorCouponInput becomes an empty string, which yields false without logging
        // analytics, so the flow falls through to the click branch.
        val isInputVisible = evaluateSelectorVisibility(
            view = webView,
            selector = checkoutPageConfig.selectorCouponInput ?: ""
        ) { logAutoApplyErrorAnalytics("coupon_code_input_selector") }

        // input поля для кода уже на странице - сразу пытаем ввести купон
        if (isInputVisible) {
            transitionHandler?.applyTransition(this, TreeTransition.Positive)
        } else {
            // This returns false in three cases: an empty selector, no matching element, or a
            // failed evaluation; only the last one triggers the analytics callback.
            val isActionPerformed = evaluateButtonTap(
                view = webView,
                selector = checkoutPageConfig.selectorClickBeforeStart ?: ""
            ) { logAutoApplyErrorAnalytics("click_before_start_selector") }

            // попытались кликнуть на кнопку запуска процесса ввода кода
            if (isActionPerformed) {
                // страница может перезагрузиться после клика - ждём загрузки WebView
                WebViewUtils.waitForWebViewLoaded(webView)
            }

            // в любом случае переходим дальше
            transitionHandler?.applyTransition(this, TreeTransition.Positive)
        }
    }

    /**
     * The machine takes the successor from here after a Positive transition.
     */
    override fun nextNode(): TreeNode = InsertCouponCodeNode()

    /**
     * This only tests that querySelector finds an element; the element may still be hidden or
     * zero-sized.
     */
    suspend fun evaluateSelectorVisibility(
        view: WebView,
        selector: String,
        onNotSuccess: () -> Unit
    ): Boolean {
        // An empty selector short-circuits before touching the WebView and skips onNotSuccess.
        if (selector.isEmpty()) {
            return false
        }

        val safeSelector = selector
        val js = """
        (function() {
            var input = document.querySelector(`${safeSelector}`);
            if (input) {
                return true;
            }
            return false;
        })();
    """

        // The WebView must be called on the UI thread, so the evaluation and the suspended wait
        // run on Dispatchers.Main.
        val result = withContext(Dispatchers.Main + SupervisorJob() + CoroutineExceptionHandler { _, _ -> }) {
            suspendCancellableCoroutine<JsResult<Boolean>> { continuation ->
                if (view.parent == null) {
                    continuation.resume(JsResult.Error("WebView not attached to window"))
                    return@suspendCancellableCoroutine
                }

                // evaluateJavascript passes the script's return value as a JSON string, so a found
                // element gives "true" and a missing one "false". toBoolean maps only "true" (any
                // case) to true.
                view.evaluateJavascript(js.trim()) { value ->
                    val parsedRes = try {
                        JsResult.Success(value.toBoolean())
                    } catch (e: Exception) {
                        SLog.error("[aa] eval: $value", e)
                        JsResult.Error(e.message ?: "Error parsing result")
                    }

                    continuation.resume(parsedRes)
                }
            }
        }

        // An Error result invokes the caller's callback and is reported as false, which is the
        // same value the caller gets when no element is found.
        return when (result) {
            is JsResult.Success -> result.value
            is JsResult.Error -> {
                onNotSuccess.invoke()
                false
            }
        }
    }

    /**
     * This has the same flow as evaluateSelectorVisibility, but the script calls click() on the
     * first match. A true result means a click was dispatched, not that the page reacted to it.
     */
    suspend fun evaluateButtonTap(
        view: WebView,
        selector: String,
        onNotSuccess: () -> Unit
    ): Boolean {
        if (selector.isEmpty()) {
            return false
        }

        val safeSelector = selector
        val js = """
        (function() {
            var button = document.querySelector(`${safeSelector}`);
            if (button) {
                button.click();
                return true;
            }
            return false;
        })();
    """

        // This runs on the main thread for the same WebView threading reason as the visibility
        // check.
        val result = withContext(Dispatchers.Main + SupervisorJob() + CoroutineExceptionHandler { _, _ -> }) {
            suspendCancellableCoroutine<JsResult<Boolean>> { continuation ->
                if (view.parent == null) {
                    continuation.resume(JsResult.Error("WebView not attached to window"))
                    return@suspendCancellableCoroutine
                }

                // The script returns "true" only after click() has run on a found element, so a
                // missing element results in false without any click.
                view.evaluateJavascript(js.trim()) { value ->
                    val parsedRes = try {
                        JsResult.Success(value.toBoolean())
                    } catch (e: Exception) {
                        SLog.error("[aa] eval: $value", e)
                        JsResult.Error(e.message ?: "Error parsing result")
                    }

                    continuation.resume(parsedRes)
                }
            }
        }

        // An Error result fires the analytics callback and returns false, so execute skips the
        // load wait but still advances.
        return when (result) {
            is JsResult.Success -> result.value
            is JsResult.Error -> {
                onNotSuccess.invoke()
                false
            }
        }
    }
}
