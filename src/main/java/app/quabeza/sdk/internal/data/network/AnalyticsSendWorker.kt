/*
 * Uploads queued analytics events through WorkManager. Each run first calls the coupons repo's
 * fetchDemands, then reads the campaign key, installation id and stored ad id, copies
 * Analytics.pendingEvents, maps each event to a DTO and posts the whole batch with one
 * api.sendAnalytics call. Analytics.onAnalyticsSent receives the batch only after a successful
 * HTTP status. The companion builds the periodic request that schedules these runs.
 */
package app.quabeza.sdk.internal.data.network

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.Analytics
import app.quabeza.sdk.internal.data.network.model.AnalyticsEventsDto
import app.quabeza.sdk.internal.data.network.model.toAnalyticsEventDto
import app.quabeza.sdk.internal.utils.SLog
import io.ktor.http.isSuccess
import java.util.concurrent.TimeUnit

internal class AnalyticsSendWorker(private val appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {
  /**
   * Dependencies come from Deps lazily, on first use inside doWork, not when WorkManager
   * constructs the worker.
   */
  private val api by lazy { Deps.api }
  private val sdkConfig by lazy { Deps.sdkConfig.value }
  private val couponsRepo by lazy { Deps.repo.value }

  override suspend fun doWork(): Result {
    val packageName = applicationContext.packageName
    couponsRepo.fetchDemands()
    val campaignId = sdkConfig.campaignKey
    val clientId = sdkConfig.installationId
    // A missing ad id becomes an empty string, so only the campaign key or installation id can
    // stop the run.
    val advertisingId = sdkConfig.prefs.getString("ad_id", null).orEmpty()

    if (campaignId.isNullOrEmpty() || clientId.isEmpty()) {
      SLog.error("[analytics] Missing campaignID or userId. stopping.")
      return Result.failure()
    }
    // Read pending events
    val analyticsData = Analytics.pendingEvents.toList()
    // The list is a copy taken before the upload, so onAnalyticsSent gets exactly the events that
    // were posted.
    if (analyticsData.isEmpty()) {
      return Result.success()
    }
    SLog.debug("[analytics] Sending analytics events [${analyticsData.size}]")

    val response = try {
      api.sendAnalytics(AnalyticsEventsDto(analyticsData.map {
        val appVersionName = appContext.getAppVersionName()
        it.toAnalyticsEventDto(
          campaignId,
          packageName,
          clientId,
          advertisingId,
          appVersionName
        )
      }))
    } catch (ex: Exception) {
      SLog.error("[analytics] Error while sending analytics events. Retrying",ex )
      return Result.failure()
    }
    return if (response.isSuccess()) {
      Analytics.onAnalyticsSent(analyticsData)
      Result.success()
    } else {
      SLog.debug("[analytics] Error while sending analytics events: $response. Retrying", null)
      Result.failure()
    }
  }

  companion object {
    private var instanceCount = 0
    fun createPeriodicRequest(): PeriodicWorkRequest {
      val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()
      // Fifteen minutes is the shortest repeat interval WorkManager allows. The first run waits
      // one minute and starts only while a network is connected.
      return PeriodicWorkRequestBuilder<AnalyticsSendWorker>(
        repeatInterval = 15L,
        repeatIntervalTimeUnit = TimeUnit.MINUTES
      )
        .setInitialDelay(1, TimeUnit.MINUTES)
        .setConstraints(constraints)
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
        .build()
    }
  }
}
