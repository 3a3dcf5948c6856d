/*
 * Sends the Install "extension_activated" event with a first-time flag that is read before it is
 * marked, and registers the daily HeartbeatEventWorker job.
 */
package app.quabeza.sdk.internal.analytics

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import app.quabeza.sdk.internal.Deps
import java.time.Duration

/**
 * Sends "extension_activated" event.
 */
internal fun sendExtensionActivated() {
  Analytics.trackEvent(
    AnalyticsEvent.Builder(AnalyticsName.EventCategory.Install)
      .also { it.name = "extension_activated" }
      .also {
        it.payload["first_time"] = Analytics.isFirstTimeEvent(AnalyticsName.EventCategory.Install, "extension_activated")
      },
    true,
  )
  Analytics.markFirstTimeEvent(AnalyticsName.EventCategory.Install, "extension_activated")
}

internal fun scheduleHeartbeat() {
  // Without a WorkManager instance, nothing is scheduled and no error is raised.
  val workManager = Deps.workManager.value ?: return

  // Daily heartbeat; an already scheduled one is kept.
  workManager.enqueueUniquePeriodicWork(
    HeartbeatEventWorker::class.java.simpleName,
    ExistingPeriodicWorkPolicy.KEEP,
    PeriodicWorkRequest.Builder(
      HeartbeatEventWorker::class.java,
      Duration.ofDays(1)
    ).build()
  )
}
