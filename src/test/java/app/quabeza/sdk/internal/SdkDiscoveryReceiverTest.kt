/*
 * Tests the discovery broadcast between apps that carry the SDK. An app counts as having the SDK
 * when one of its providers has an authority ending in ".quabeza". A discovery with a reply
 * package gets an answer sent to that package alone, carrying this app's package, authority, first
 * activation time and last heartbeat. The refusal test sends one request for each ignored case and
 * checks the receiver's log lines, in order, with no response sent. The helpers fake installed
 * packages and read the broadcasts Robolectric records.
 */
package app.quabeza.sdk.internal

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import androidx.work.testing.WorkManagerTestInitHelper
import app.quabeza.sdk.appContext
import app.quabeza.sdk.collectLogLines
import app.quabeza.sdk.backend
import app.quabeza.sdk.connectAccessibilityService
import app.quabeza.sdk.internal.SdkDiscoveryReceiver.Companion.ACTION_DISCOVER
import app.quabeza.sdk.internal.SdkDiscoveryReceiver.Companion.ACTION_DISCOVER_RESPONSE
import app.quabeza.sdk.startSdk
import app.quabeza.sdk.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Another app on the device, with or without a provider whose authority ends in ".quabeza". */
private fun installApp(packageName: String, authority: String?) {
    // The package exists only in Robolectric's package manager.
    shadowOf(appContext.packageManager).installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
        // A null authority gives an app with no providers at all.
        providers = authority?.let { arrayOf(ProviderInfo().apply { this.authority = it; this.packageName = packageName; name = "Provider" }) }
    })
}

/**
 * A null reply package leaves the extra out, which is the case the receiver logs as having no
 * target.
 */
private fun discover(responsePackage: String?) =
    appContext.sendBroadcast(Intent(ACTION_DISCOVER).apply { responsePackage?.let { putExtra("response_package", it) } })

/**
 * Responses are only recorded by the shadow application, so they are read from there.
 */
private fun responses() =
    shadowOf(appContext as Application).broadcastIntents.filter { it.action == ACTION_DISCOVER_RESPONSE }

@RunWith(RobolectricTestRunner::class)
class SdkDiscoveryReceiverTest {

    @Test
    fun aConnectedSdkAnswersTheCallerAloneWithItsActivationAndLastHeartbeat() {
        // The backend is started before the service connects, because connecting sends the
        // activation event.
        backend
        startSdk()
        installApp("com.other.host", "com.other.host.quabeza")
        // Taken before connecting, so the activation time recorded on connect is at least this
        // value.
        val connectedFrom = System.currentTimeMillis()
        connectAccessibilityService()

        val heartbeat = WorkManagerTestInitHelper.getTestDriver(appContext)!!
        // Connecting scheduled this unique heartbeat work.
        val work = Deps.workManager.value!!.getWorkInfosForUniqueWork("HeartbeatEventWorker").get().single()
        // Meeting the period delay runs the heartbeat once, which records its time.
        heartbeat.setPeriodDelayMet(work.id)
        waitUntil { Deps.scrapingConfiguration.retrieveLastHeartbeatMs() > 0 }

        discover("com.other.host")
        waitUntil { responses().isNotEmpty() }
        val response = responses().single()
        // The response is addressed to the caller's package only.
        assertEquals("com.other.host", response.`package`)
        assertEquals(appContext.packageName, response.getStringExtra("package_name"))
        // The authority is this app's package followed by ".quabeza", as the provider is declared.
        assertEquals("${appContext.packageName}.quabeza", response.getStringExtra("authority"))
        assertTrue(response.getLongExtra("activation_time", 0) >= connectedFrom)
        // The heartbeat that is reported is the same value that was stored.
        assertEquals(Deps.scrapingConfiguration.retrieveLastHeartbeatMs(), response.getLongExtra("last_heartbeat", 0))
        assertTrue(response.getLongExtra("last_heartbeat", 0) >= connectedFrom)
    }
}

@RunWith(RobolectricTestRunner::class)
class SdkDiscoveryRefusalTest {

    @Test
    fun noAnswerWithoutReplyPackageToAnAppWithoutTheSdkOrBeforeTheServiceConnected() {
        startSdk()
        // The logger is added after startSdk, so only discovery log lines from here on are
        // collected.
        val logLines = collectLogLines()
        installApp("com.other.host", "com.other.host.quabeza")
        installApp("com.plain.app", "com.plain.app.files")

        // Sent before the service has connected, so no activation is recorded yet and the receiver
        // declines.
        discover("com.other.host")
        connectAccessibilityService()
        // Has no reply package.
        discover(null)
        // This app has a provider, but its authority does not end in ".quabeza".
        discover("com.plain.app")
        // This app is not installed, so the receiver logs both "not found" and "without SDK".
        discover("com.unknown.app")
        // Runs the pending broadcasts before the check.
        ShadowLooper.idleMainLooper()

        assertTrue(responses().isEmpty())
        // The expected lines follow the order of the four sends, and the per-broadcast "Received"
        // lines are filtered out.
        assertEquals(
            listOf(
                "SdkDiscoveryReceiver: Not responding - accessibility service not activated yet",
                "SdkDiscoveryReceiver: No target package specified in discovery request",
                "SdkDiscoveryReceiver: Ignoring discovery from package without SDK: com.plain.app",
                "SdkDiscoveryReceiver: Package com.unknown.app not found",
                "SdkDiscoveryReceiver: Ignoring discovery from package without SDK: com.unknown.app",
            ),
            logLines.filter { it.startsWith("SdkDiscoveryReceiver") && !it.contains("Received") },
        )
    }
}
