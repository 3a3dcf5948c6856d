package app.quabeza.sdk.internal.domain.machine.states

import android.webkit.WebView
import kotlinx.coroutines.delay
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

internal object WebViewUtils {
    suspend fun waitForWebViewLoaded(
        webView: WebView,
    ) {
        waitForWebViewFinishedLoading(
            webView,
            500.milliseconds // Initial delay before polling the tag
        )
    }

    suspend fun waitForWebViewFinishedLoading(
        webView: WebView,
        startDelay: Duration,
    ) {
        delay(startDelay)
        var isLoading: Boolean

        // Polls once per second while the WebView's tag is true
        do {
            // Any tag other than Boolean true, including null, ends the loop.
            isLoading = webView.getTag() == true

            // Also runs after the final check, so the shortest total wait is 500 ms plus 1 s.
            delay(1.seconds)

        } while (isLoading)
    }
}
