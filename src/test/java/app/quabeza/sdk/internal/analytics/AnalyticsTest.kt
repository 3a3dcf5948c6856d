/*
 * Drives one analytics round trip against the fake backend. The SDK is started and its client
 * configuration fetched, and events are tracked. The queue in Analytics.pendingEvents is checked
 * before AnalyticsSendWorker runs, and again after it runs directly through the WorkManager test
 * builder. The configuration is fetched first because the campaign id the sent payload carries
 * comes from it. The second half depends on what the first send left behind, the stored set under
 * sent_offer_display_events, to show that a repeated offer display is not queued.
 */
package app.quabeza.sdk.internal.analytics

import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.ListenableWorker
import app.quabeza.sdk.appContext
import app.quabeza.sdk.backend
import app.quabeza.sdk.external.QuabezaSdkFacade
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.network.AnalyticsSendWorker
import app.quabeza.sdk.internal.domain.ClientConfigRepo
import app.quabeza.sdk.startSdk
import app.quabeza.sdk.waitUntil
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    @Test
    fun offerDisplayIsSentToTheConfiguredEndpointOnceAndDisabledCategoriesAreDropped() = runBlocking {
        val server = backend
        startSdk("example-client", "example-token")
        ClientConfigRepo.fetchConfig()

        // The config disables "shopping_analytics", so this one never queues. Events are handled in
        // order, so it is settled once the next one is queued.
        Analytics.trackEvent(AnalyticsEvent.Builder(AnalyticsName.EventCategory.ShoppingAnalytics).apply { name = "product_detected" }, true)
        QuabezaSdkFacade.trackOfferDisplay("checkout-banner")
        // Tracking is asynchronous, so the test polls for the queue instead of reading it right
        // away.
        waitUntil { Analytics.pendingEvents.any { it.name == "offer_display" } }
        // Exactly one name is pending, which proves the shopping event was dropped rather than
        // only delayed.
        assertEquals(listOf("offer_display"), Analytics.pendingEvents.map { it.name })
        // The pending event is kept so its id can be compared with the one the backend receives.
        val pending = Analytics.pendingEvents.single()
        // An immediate event is sent without waiting for the periodic run.
        waitUntil { Deps.workManager.value!!.getWorkInfosForUniqueWork("ANALYTICS_SEND_WORKER-1").get().isNotEmpty() }

        // doWork is called in the test itself, not through WorkManager's scheduling, so the send
        // happens at a known point; the queued unique work above is only checked for existence.
        val result = TestListenableWorkerBuilder<AnalyticsSendWorker>(appContext).build().doWork()

        assertEquals(ListenableWorker.Result.success(), result)
        // single() fails on two or more events, so it also proves the event was posted once.
        val sent = server.analyticsEvents.single()
        assertEquals("offer_display", sent["event_type"]!!.jsonPrimitive.content)
        // A retried send carries the same id, for the backend to drop the repeat.
        assertEquals(pending.id, sent["event_id"]!!.jsonPrimitive.content)
        assertEquals("sdk", sent["event_category"]!!.jsonPrimitive.content)
        val payload = sent["payload"]!!.jsonObject
        assertEquals("checkout-banner", payload["context"]!!.jsonPrimitive.content)
        assertEquals("summer-campaign", payload["campaign_id"]!!.jsonPrimitive.content)
        assertEquals(Deps.sdkConfig.value.installationId, payload["es"]!!.jsonPrimitive.content)
        assertTrue(server.requests.contains("POST /api/v1/analytics/event"))
        // Both the emptied queue and the written sent-offer record are awaited before the repeat,
        // so the repeat is checked against a finished first send.
        waitUntil { Analytics.pendingEvents.isEmpty() && Deps.sdkPreferences.getStringSet("sent_offer_display_events", null) != null }

        // The same offer context is not sent a second time.
        QuabezaSdkFacade.trackOfferDisplay("checkout-banner")
        // Like the dropped shopping event above, this Fab event is tracked only so the test can
        // tell when the repeat has been settled.
        Analytics.trackEvent(AnalyticsEvent.Builder(AnalyticsName.EventCategory.Fab).apply { name = "show" }, true)
        waitUntil { Analytics.pendingEvents.isNotEmpty() }
        // Only "show" is pending, so the second "checkout-banner" display was not queued.
        assertEquals(listOf("show"), Analytics.pendingEvents.map { it.name })
    }
}
