/*
 * Follows the SDK from start-up to a scheduled data sync. It checks that the provider is
 * registered and hands the application context on, and that accessibility is the only unmet
 * requirement at first. Setup stores the credentials and language, queues the sdk_start event and
 * schedules the client-config sync. The data sync is scheduled only after the service is enabled
 * and onboarding has finished, with a period of twelve hours plus a random offset.
 */
package app.quabeza.sdk.external

import app.quabeza.sdk.appContext
import app.quabeza.sdk.collectLogLines
import app.quabeza.sdk.enableAccessibilityService
import app.quabeza.sdk.startSdk
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.Analytics
import app.quabeza.sdk.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuabezaSdkFacadeTest {

    @Test
    fun startSetupAndFinishedOnboardingScheduleTheSyncs() {
        startSdk()
        // The logger is registered before setup so that setup's log line is captured.
        val logLines = collectLogLines()

        // The start-up provider is declared under "<package>.quabeza" and has handed the app on.
        assertNotNull(appContext.packageManager.resolveContentProvider("app.quabeza.sdk.quabeza", 0))
        assertSame(appContext, Deps.context)
        assertEquals(listOf(SdkRequirement.ACCESSIBILITY), QuabezaSdkFacade.unmetRequirements())
        assertFalse(QuabezaSdkFacade.isOnboardingAvailable())

        QuabezaSdkFacade.setup(QuabezaSdkFacade.Config(authToken = "token-1", clientId = "client-1", language = "de"))
        val workManager = Deps.workManager.value!!
        // Both conditions are awaited together because setup produces them asynchronously.
        waitUntil {
            Analytics.pendingEvents.any { it.name == "sdk_start" } &&
                workManager.getWorkInfosForUniqueWork("client-config-sync-worker").get().isNotEmpty()
        }
        with(Deps.sdkPreferences) {
            assertEquals("client-1", getString("client_id", null))
            assertEquals("token-1", getString("auth_token", null))
            assertEquals("de", getString("language_key", null))
        }
        assertTrue(Deps.sdkConfig.value.installationId.isNotEmpty())
        assertTrue(logLines.contains("Setting up Quabeza SDK config"))
        // The data sync waits for the accessibility service.
        assertTrue(workManager.getWorkInfosForUniqueWork("config-sync-worker").get().isEmpty())

        enableAccessibilityService()
        // Once AccessibilityManager lists the service as enabled, no requirement is left unmet.
        assertTrue(QuabezaSdkFacade.unmetRequirements().isEmpty())
        // The finished-onboarding event, with the requirements met, is what schedules the data
        // sync.
        QuabezaSdkFacade.onQuabezaEvent(QuabezaEvent.ONBOARDING_FINISHED)
        waitUntil { workManager.getWorkInfosForUniqueWork("config-sync-worker").get().isNotEmpty() }
        // Every 12 hours plus a random 10 to 50 minutes.
        val period = workManager.getWorkInfosForUniqueWork("config-sync-worker").get().single().periodicityInfo!!.repeatIntervalMillis
        // 12 hours is 43,200,000 ms, so adding 10 minutes (600,000) gives 43,800,000 and adding 50
        // minutes (3,000,000) gives 46,200,000.
        assertTrue("period $period", period in 43_800_000L..46_200_000L)
    }
}
