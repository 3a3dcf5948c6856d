package app.quabeza.sdk.external

import android.webkit.WebView
import app.quabeza.sdk.appContext
import app.quabeza.sdk.backend
import app.quabeza.sdk.startSdk
import app.quabeza.sdk.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebViewHookTest {

    @Test
    fun aFinishedPageInTheHostsWebViewMakesTheSdkLookUpThatShop() {
        val server = backend
        // The credentials are stored directly instead of going through setup.
        startSdk("example-client", "example-token")
        val webView = WebView(appContext)
        webView.loadUrl("https://www.books.example/novels")

        // Called directly, as a host's WebViewClient would call it.
        QuabezaSdkFacade.getWebViewOnPageFinishedLoadingCallback()(webView, "https://www.books.example/novels")

        // The lookup is asynchronous, so the test waits for the request to reach the backend.
        waitUntil { server.requests.any { it.startsWith("GET /api/v1/coupon/config/books.example") } }
    }
}
