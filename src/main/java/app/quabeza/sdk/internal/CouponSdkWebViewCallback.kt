package app.quabeza.sdk.internal

import android.webkit.WebView

/**
 * Told when the host's WebView finishes loading a page; the returned function hands the WebView
 * on to the coupon machines.
 */
internal interface CouponSdkWebViewCallback {
    fun onPageFinishedLoading(webView: WebView, url: String?): (WebView) -> Unit
}
