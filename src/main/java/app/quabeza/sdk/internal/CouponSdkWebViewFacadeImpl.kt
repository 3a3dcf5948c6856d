/*
 * On each finished page load, registers a lifecycle observer on the hosting activity, makes a new
 * load signal holding the URL, and returns a function that hands the state machine the WebView's
 * context, a redirect follower, and the URL with that signal. The returned function reads the
 * signal field when it runs, so a signal swapped in by onStart before then is the one passed. The
 * WebView is kept weakly so that after a restart the observer can resend its URL; on stop the
 * state machine is stopped and reset.
 */
package app.quabeza.sdk.internal

import android.content.Context
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.domain.browsers.UrlFollower
import app.quabeza.sdk.internal.domain.machine.QuabezaStateMachineFactory
import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType
import kotlinx.coroutines.CompletableDeferred
import java.lang.ref.WeakReference

internal class CouponSdkWebViewFacadeImpl : CouponSdkWebViewCallback {
    /**
     * Stays null until the returned function runs with a non-null page URL, so a start before that
     * sends nothing.
     */
    private var webViewRef: WeakReference<WebView?>? = null
    private var loadFinishedDeferred = CompletableDeferred<String>()

    /**
     * Lazy, so there is one observer per facade, and adding it again to the same lifecycle on
     * later pages registers it only once.
     */
    private val observer by lazy {
        object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
                webViewRef?.get()?.let {
                    // The page finished loading before the stop, so its signal is already complete.
                    loadFinishedDeferred = CompletableDeferred(it.url ?: "")
                    QuabezaStateMachineFactory.instance.get()?.updateUrl(
                        it.url ?: "", it, loadFinishedDeferred
                    )
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
                QuabezaStateMachineFactory.instance.get()?.stop()
                QuabezaStateMachineFactory.instance.get()?.reset()
            }
        }
    }

    /**
     * If the WebView's context is not an AppCompatActivity, no observer is added and starts and
     * stops reach nothing here.
     */
    override fun onPageFinishedLoading(webView: WebView, url: String?): (WebView) -> Unit {
        // Added first: on a started activity the observer's onStart replays at once and would
        // replace this page's signal.
        (webView.context as? AppCompatActivity)?.lifecycle?.addObserver(observer)
        // Each finished page gets its own signal, completed with its URL.
        loadFinishedDeferred = CompletableDeferred(url ?: "")
        return { wv ->
            QuabezaStateMachineFactory.instance.get()?.setInventoryValue(TreeInventoryType.CONTEXT, wv.context)
            // Redirects are followed by loading the destination in the same WebView
            QuabezaStateMachineFactory.instance.get()?.setInventoryValue(
                TreeInventoryType.URL_FOLLOWER, object : UrlFollower {
                    override fun follow(
                        context: Context,
                        sourceUrl: String?,
                        destinationUrl: String,
                        sdkConfig: SdkConfig
                    ) {
                        wv.loadUrl(destinationUrl)
                    }

                }
            )
            // With a null URL, the context and follower are still set, but no WebView is recorded
            // and no URL update is sent.
            val pageUrl = wv.url
            if (pageUrl != null) {
                webViewRef = WeakReference(wv)
                QuabezaStateMachineFactory.instance.get()?.updateUrl(
                    pageUrl, wv, loadFinishedDeferred
                )
            }
        }
    }
}
