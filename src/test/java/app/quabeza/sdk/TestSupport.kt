package app.quabeza.sdk

import android.content.Context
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
