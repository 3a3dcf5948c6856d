package app.quabeza.sdk

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.graphics.drawable.GradientDrawable
import android.view.accessibility.AccessibilityManager
import app.quabeza.sdk.external.CustomLogger
import app.quabeza.sdk.external.QuabezaSdkFacade
import app.quabeza.sdk.internal.QuabezaAccessibilityService
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.util.ReflectionHelpers
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.QuabezaSdkInitProvider
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.StandInBackend

/** The stand-in backend on 127.0.0.1 (one per test JVM) and the SDK's API client pointed at it. */
val backend: StandInBackend by lazy {
    StandInBackend().start().also { System.setProperty("quabeza.api.url", it.url) }
}

val appContext: Context get() = RuntimeEnvironment.getApplication()

/**
 * Starts the SDK as Android does when the app starts: creates the SDK's ContentProvider
 * (Robolectric creates no manifest providers by itself), with WorkManager's test driver in place
 * of the real one. Given credentials are stored as setup would store them.
 */
fun startSdk(clientId: String? = null, authToken: String? = null) {
    WorkManagerTestInitHelper.initializeTestWorkManager(
        appContext,
        Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
    )
    Robolectric.setupContentProvider(QuabezaSdkInitProvider::class.java, "app.quabeza.sdk.quabeza")
    clientId?.let { Deps.sdkConfig.value.clientId = it }
    authToken?.let { Deps.sdkConfig.value.authToken = it }
}

/** Runs the main looper until the condition holds, failing after the timeout. */
fun waitUntil(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) fail("condition not met within $timeoutMillis ms")
        Thread.sleep(20)
    }
}

/** What the SDK logs, as a host's logger gets it. */
fun collectLogLines(): MutableList<String> = CopyOnWriteArrayList<String>().also { lines ->
    QuabezaSdkFacade.addCustomLogger(object : CustomLogger {
        override fun d(message: String) { lines += message }
        override fun i(message: String) { lines += message }
        override fun e(message: String, throwable: Throwable?) { lines += message }
    })
}

/** The user turns the SDK's accessibility service on: AccessibilityManager lists it as enabled. */
fun enableAccessibilityService() {
    val info = AccessibilityServiceInfo()
    ReflectionHelpers.setField(info, "mResolveInfo", ResolveInfo().apply {
        serviceInfo = ServiceInfo().apply {
            packageName = appContext.packageName
            name = QuabezaAccessibilityService::class.java.name
        }
    })
    val manager = appContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    shadowOf(manager).setEnabledAccessibilityServiceList(listOf(info))
}

/** The service is enabled and Android binds it: created, then onServiceConnected. */
internal fun connectAccessibilityService(): QuabezaAccessibilityService {
    enableAccessibilityService()
    val service = Robolectric.setupService(QuabezaAccessibilityService::class.java)
    ReflectionHelpers.callInstanceMethod<Unit>(service, "onServiceConnected")
    return service
}

/** What a host app's package brings on a device: a string-resource label and an icon with a size. */
fun giveTheHostAppALabelAndIcon() {
    appContext.applicationInfo.labelRes = android.R.string.untitled
    shadowOf(appContext.packageManager).setApplicationIcon(appContext.packageName, GradientDrawable().apply { setSize(48, 48) })
}
