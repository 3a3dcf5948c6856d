package app.quabeza.sdk.internal.domain.machine

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.quabeza.sdk.giveTheHostAppALabelAndIcon
import app.quabeza.sdk.backend
import app.quabeza.sdk.collectLogLines
import app.quabeza.sdk.connectAccessibilityService
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.startSdk
import example.ExampleHostActivity
import java.time.Duration
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * A page in the host's WebView, as it answers the SDK's scripts: a cart with a total that codes
 * lower or that shows the coupon error for rejected codes, or a product page.
 */
class Page(
    private val total: Double? = null,
    private val savings: Map<String, Double> = emptyMap(),
    private val rejected: Set<String> = emptySet(),
    private val productInfo: String? = null,
    private val currency: String? = "$",
) {
    /** The codes typed into the coupon input, in order. */
    val entered = CopyOnWriteArrayList<String>()
    /** The code the cart holds after the last click on apply, until remove is clicked. */
    var applied: String? = null

    fun answer(script: String): String = when {
        "quabezaPageInfo" in script -> productInfo ?: "null"
        "findCurrencySymbol" in script -> currency?.let { "\"$it\"" } ?: "null"
        ".order-total" in script -> total?.let { "\"$%.2f\"".format(Locale.US, it - (savings[applied] ?: 0.0)) } ?: "null"
        ".promo-error" in script -> (applied in rejected).toString()
        "input.value" in script -> "true".also { entered += Regex("input.value = \"([^\"]*)\"").find(script)!!.groupValues[1] }
        "#apply-promo" in script -> "true".also { applied = entered.last() }
        ".promo-remove" in script -> "true".also { applied = null }
        else -> (total != null).toString()
    }

    companion object {
        fun product(url: String, name: String, barcode: String) =
            Page(productInfo = """{"pageType":"product","productInfo":{"name":"$name","barcode":"$barcode"},"url":"$url"}""")
    }
}

/**
 * The example host app with the SDK started by its provider, the accessibility service connected,
 * and pages opened in its WebView; each page finished goes to the SDK through the host's
 * onPageFinished, and the SDK's scripts get the page's answers.
 */
class HostWithPages {
    private val server = backend
    private val pages = mutableMapOf<String, Page>()
    private var answered: ValueCallback<String>? = null
    private val activity: ActivityController<ExampleHostActivity>
    val webView: WebView
    /** Every page the WebView finished, the SDK's redirects included. */
    val finishedPages = CopyOnWriteArrayList<String>()
    val logLines: List<String>

    init {
        startSdk()
        giveTheHostAppALabelAndIcon()
        connectAccessibilityService()
        activity = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        webView = activity.get().webView
        logLines = collectLogLines()
        val hostClient = webView.webViewClient
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                finishedPages += url
                hostClient.onPageFinished(view, url)
            }
        }
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
    }

    fun open(url: String, page: Page = Page()) {
        pages[url] = page
        webView.loadUrl(url)
    }

    /** The user switches to another app and back, while the WebView keeps its page. */
    fun leaveAndComeBack(whileAway: () -> Unit) {
        activity.pause().stop()
        whileAway()
        activity.restart().resume()
    }

    /** Runs the app, its clock with it, answering each script the SDK runs, until the condition holds. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun runUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("not reached; on screen: ${texts()}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            overlays().forEach { (it.getChildAt(0) as? RootForTest)?.measureAndLayoutForTest() }
            val callback = shadowOf(webView).lastEvaluatedJavascriptCallback
            if (callback != null && callback !== answered) {
                answered = callback
                callback.onReceiveValue((pages[webView.url] ?: Page()).answer(shadowOf(webView).lastEvaluatedJavascript))
            }
            Thread.sleep(20)
        }
    }

    /** Runs the app until the SDK logs that its machine ended, counting from now. */
    fun runUntilTheMachineEnds() {
        val before = logLines.count { it.contains("ending state machine") }
        runUntil { logLines.count { it.contains("ending state machine") } > before }
    }

    /** The SDK's overlay windows, added through the accessibility service. */
    fun overlays(): List<ComposeView> =
        Shadow.extract<ShadowWindowManagerImpl>(Deps.context.getSystemService(Context.WINDOW_SERVICE)).views.filterIsInstance<ComposeView>()

    private fun nodes(): List<SemanticsNode> =
        overlays().flatMap { (it.getChildAt(0) as? RootForTest)?.semanticsOwner?.getAllSemanticsNodes(mergingEnabled = true).orEmpty() }

    private fun SemanticsNode.label(): String =
        (config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).joinToString(" ")

    /** The texts on screen in the SDK's overlays. */
    fun texts(): String = nodes().joinToString(" | ") { it.label() }.trim()

    fun click(label: String) {
        val node = nodes().first { label in it.label() && it.config.getOrNull(SemanticsActions.OnClick) != null }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** The floating button: the one overlay as high as its content. */
    private fun fab() = overlays().singleOrNull { it.layoutParams.height == WindowManager.LayoutParams.WRAP_CONTENT }

    /** A finger down and up on the floating button. */
    fun tapFab() {
        val fab = fab()!!
        val time = SystemClock.uptimeMillis()
        fab.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        fab.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 20f, 20f, 0))
    }

    /** On a checkout page: the FAB is tapped and all codes are tried. */
    fun startTryingAllCodes() {
        runUntil { fab() != null }
        tapFab()
        runUntil { "Try all codes automatically" in texts() }
        click("Try all codes automatically")
    }

    val requests: List<String> get() = server.requests
}
