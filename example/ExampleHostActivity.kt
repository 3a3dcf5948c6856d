/*
 * A sample host screen that wires the SDK in the order its hooks need. The logger and the event
 * listener are registered before setup so that what setup reports is already printed, and setup
 * then stores the credentials and the language. Last, a WebView is built whose client hands every
 * finished page to the SDK's page callback. The WebView sits in a public field and onboarding is a
 * public method, so a test runner can drive both from outside.
 */
package example

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import app.quabeza.sdk.external.CustomLogger
import app.quabeza.sdk.external.QuabezaEvent
import app.quabeza.sdk.external.QuabezaEventListener
import app.quabeza.sdk.external.QuabezaSdkFacade

/**
 * A host app's screen: it sets the SDK up, prints what the SDK reports, shows shop pages in a
 * WebView whose finished pages go to the SDK, and can open the SDK's onboarding.
 */
class ExampleHostActivity : AppCompatActivity() {

    /**
     * Set in onCreate; reading it before the activity is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        // AppCompatActivity needs an AppCompat theme, and setting it before super.onCreate makes
        // it apply to this first creation.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar)
        super.onCreate(savedInstanceState)
        QuabezaSdkFacade.addCustomLogger(object : CustomLogger {
            override fun d(message: String) = println("[sdk log] $message")
            override fun i(message: String) = println("[sdk log] $message")
            override fun e(message: String, throwable: Throwable?) = println("[sdk log] ERROR $message ${throwable ?: ""}")
        })
        QuabezaSdkFacade.registerEventListener(object : QuabezaEventListener {
            override fun onQuabezaEvent(event: QuabezaEvent) = println("[sdk event] $event")
        })
        QuabezaSdkFacade.setup(QuabezaSdkFacade.Config(authToken = "example-token", clientId = "example-client", language = "en"))

        // Fetched once and reused for every page the WebView finishes.
        val onPageFinished = QuabezaSdkFacade.getWebViewOnPageFinishedLoadingCallback()
        webView = WebView(this).apply {
            webViewClient = object : WebViewClient() {
                // Forwards the view and the URL, which may be null, to the SDK's callback fetched
                // above.
                override fun onPageFinished(view: WebView, url: String?) = onPageFinished(view, url)
            }
        }
        setContentView(webView)
    }

    /**
     * The SDK starts its own activity from this context; the host only supplies the Activity.
     */
    fun openOnboarding() = QuabezaSdkFacade.launchSdkOnboardingActivity(this)
}
