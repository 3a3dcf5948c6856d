/*
 * Runs as the periodic background job. When the accessibility service is enabled, it queues a
 * non-immediate Install "heartbeat" event with a first-time flag. It then marks that flag and
 * records the heartbeat in the scraping configuration.
 */
package app.quabeza.sdk.internal.analytics

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.quabeza.sdk.external.QuabezaSdkFacade
import app.quabeza.sdk.internal.Deps

class HeartbeatEventWorker(
  appContext: Context,
  params: WorkerParameters
) : CoroutineWorker(appContext, params) {

  override suspend fun doWork(): Result {
    if (QuabezaSdkFacade.isAccessibilityServiceEnabled()) {
      // The service is enabled, send "heartbeat" regularly
      Analytics.trackEvent(
        AnalyticsEvent.Builder(AnalyticsName.EventCategory.Install)
          .also { it.name = "heartbeat" }
          .also {
            it.payload["first_time"] = Analytics.isFirstTimeEvent(AnalyticsName.EventCategory.Install, "heartbeat")
          },
        immediate = false,
      )
      Analytics.markFirstTimeEvent(AnalyticsName.EventCategory.Install, "heartbeat")
      Deps.scrapingConfiguration.recordHeartbeat()
    }

    // Success is returned in both branches, so a run with the service disabled ends without a
    // retry.
    return Result.success()
  }
}
