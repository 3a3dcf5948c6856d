/*
 * Collects analytics events into an in-memory pending list and schedules WorkManager jobs that
 * send them, keeping counters and sets in the SDK preferences. trackEvent stamps each event with
 * the session id, counts offer_display events, and drops events whose category is disabled or
 * whose offer_display context was already sent. It then queues the event and schedules sends.
 * After a send, onAnalyticsSent removes the sent events, records their offer_display contexts and
 * resets the display count when a show event was sent. onSessionStart clears those recorded
 * contexts, so a context's display can be logged again.
 */
package app.quabeza.sdk.internal.analytics

import androidx.core.content.edit
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.network.AnalyticsSendWorker
import app.quabeza.sdk.internal.utils.SLog
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object Analytics {

    /**
     * The sender reads this list and onAnalyticsSent removes from it, while trackEvent adds from
     * the scope, so a copy-on-write list lets it be iterated while it changes.
     */
    val pendingEvents: CopyOnWriteArrayList<AnalyticsEvent> = CopyOnWriteArrayList()

    /**
     * Only one coroutine at a time runs on this dispatcher, but blocks can interleave while one
     * waits on the IO dispatcher. The SupervisorJob keeps one failed launch from cancelling the
     * scope for later events.
     */
    private val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1) + SupervisorJob())

    fun onSessionStart() {
        scope.launch {
            withContext(Dispatchers.IO) {
                Deps.sdkPreferences.edit(commit = false) {
                    remove("sent_offer_display_events")
                }
            }
        }
    }

    fun trackEvent(
        builder: AnalyticsEvent.Builder,
        immediate: Boolean,
    ) {
        scope.launch {
            // If the stored id is missing or empty, a session is started and the id read again,
            // falling back to an empty string.
            var sessionId = AnalyticsSession.preferences.value.getString("session_id", null)
            if (sessionId.isNullOrEmpty()) {
                AnalyticsSession.startSession()
                sessionId = AnalyticsSession.preferences.value.getString("session_id", "") ?: ""
            }
            // This writes into the caller's builder payload, which toMap then copies, so later
            // builder changes don't reach the event.
            builder.payload["session_id"] = sessionId

            val analyticsName = builder.name
            val category = builder.eventCategory
            val timestamp = builder.timestamp
            val payload = builder.payload.toMap()
            val event = AnalyticsEvent(analyticsName, category, timestamp, payload)

            SLog.info("[analytics] $category/$analyticsName/$payload")

            withContext(Dispatchers.IO) {
                // The count grows before the filters below, so offer_display events later dropped
                // as disabled or already sent are still counted.
                if (event.name == "offer_display") {
                    val count = Deps.sdkPreferences.getInt("offer_display_event_count", 0)
                    Deps.sdkPreferences.edit(commit = false) {
                        putInt("offer_display_event_count", count + 1)
                    }
                }
            }

            val disabledCategories = Deps.sdkConfig.value.dynamicConfig?.analyticsConfig?.disableCategories ?: emptyList()
            // Example: an offer_display event with context "x" is dropped if "x" is already in the
            // sent set, and kept if it has no context at all.
            val shouldLog = when {
                disabledCategories.isNotEmpty() && disabledCategories.contains(event.category.wireName) -> false
                event.name == "offer_display" -> {
                    withContext(Dispatchers.IO) {
                        val sentOfferDisplayEvents = Deps.sdkPreferences.getStringSet("sent_offer_display_events", emptySet()) ?: emptySet()
                        val displayContext = event.payload["context"]?.toString()
                        displayContext == null || !sentOfferDisplayEvents.contains(displayContext)
                    }
                }
                else -> true
            }

            if (shouldLog) {
                // Events in the Sdk category are queued without touching the session.
                if (event.category != AnalyticsName.EventCategory.Sdk) {
                    AnalyticsSession.touchSession()
                }
                pendingEvents.add(event)

                // KEEP leaves an existing periodic request in place, so calling this on every
                // event schedules it once.
                Deps.workManager.value?.enqueueUniquePeriodicWork(
                    "ANALYTICS_SEND_WORKER",
                    ExistingPeriodicWorkPolicy.KEEP,
                    AnalyticsSendWorker.createPeriodicRequest()
                )

                // A one-time send is queued when 20 or more events are pending, or when immediate
                // is true. The name carries the list size, for example
                // "ANALYTICS_SEND_WORKER-20", and requests with the same size append to one chain,
                // which a failed send doesn't end.
                if (pendingEvents.size >= 20 || immediate) {
                    Deps.workManager.value?.enqueueUniqueWork(
                        "ANALYTICS_SEND_WORKER-${pendingEvents.size}",
                        ExistingWorkPolicy.APPEND_OR_REPLACE,
                        OneTimeWorkRequestBuilder<AnalyticsSendWorker>()
                            .setConstraints(
                                Constraints.Builder()
                                    .setRequiredNetworkType(NetworkType.CONNECTED)
                                    .build()
                            )
                            .build()
                    )
                }
            }
        }
    }

    fun onAnalyticsSent(events: List<AnalyticsEvent>) {
        // Removal is by equality against the sent events and happens at once, before the
        // preference updates are launched.
        pendingEvents.removeAll(events.toSet())
        scope.launch {
            withContext(Dispatchers.IO) {
                val offerDisplayEvents = events.filter { it.name == "offer_display" }
                if (offerDisplayEvents.isNotEmpty()) {
                    // The stored set is copied into a mutable set before adding, rather than
                    // changed in place.
                    val currentSentOfferDisplayEvents = Deps.sdkPreferences.getStringSet("sent_offer_display_events", emptySet())?.toMutableSet() ?: mutableSetOf()
                    offerDisplayEvents.forEach { event ->
                        val displayContext = event.payload["context"]?.toString() ?: return@forEach
                        currentSentOfferDisplayEvents.add(displayContext)
                    }
                    Deps.sdkPreferences.edit(commit = false) {
                        putStringSet("sent_offer_display_events", currentSentOfferDisplayEvents)
                    }
                }
            }
            withContext(Dispatchers.IO) {
                // One show event among those sent is enough to reset the display count to zero.
                val showEvent = events.firstOrNull { it.name == "show" }
                if (showEvent != null) {
                    Deps.sdkPreferences.edit(commit = false) {
                        putInt("offer_display_event_count", 0)
                    }
                }
            }
        }
    }

    fun isFirstTimeEvent(eventCategory: AnalyticsName.EventCategory, eventName: String): Boolean {
        val firstTimeEvents = Deps.sdkPreferences.getStringSet("first_time_tracked_events", emptySet()) ?: emptySet()
        // Keys join the category wire name and event name with a dot, so category wire name "c"
        // with name "open" gives "c.open". This returns true until markFirstTimeEvent stores that
        // key.
        val event = "${eventCategory.wireName}.$eventName"
        return !firstTimeEvents.contains(event)
    }

    fun markFirstTimeEvent(eventCategory: AnalyticsName.EventCategory, eventName: String) {
        val firstTimeEvents = Deps.sdkPreferences.getStringSet("first_time_tracked_events", emptySet()) ?: emptySet()
        val event = "${eventCategory.wireName}.$eventName"
        // The set is written only when the key is new, so repeated calls leave the preferences
        // untouched.
        if (!firstTimeEvents.contains(event)) {
            Deps.sdkPreferences.edit(commit = false) {
                putStringSet("first_time_tracked_events", firstTimeEvents.toMutableSet().apply { add(event) })
            }
        }
    }
}
