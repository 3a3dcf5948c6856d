/*
 * Background job that fetches the remote config, saves it as the SDK's dynamic config and applies
 * it to the coupons repository. Any throw during fetching or saving is logged and turned into a
 * retry or a failure. On success, and only when a work manager is available, it queues a one-time
 * demands sync that needs a network connection, then runs every registered post-config task. The
 * companion builds the periodic request that schedules this worker every given number of hours.
 */
package app.quabeza.sdk.internal.data.network

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.local.DynamicConfig
import app.quabeza.sdk.internal.data.local.OverrideInfo
import app.quabeza.sdk.internal.utils.SLog
import java.util.concurrent.TimeUnit

internal class QuabezaConfigSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    private val couponsRepo by lazy { Deps.couponsRepo() }
    /**
     * Resolved on first use inside fetchConfig, so a failed lookup or cast here is caught by
     * doWork and handled like a failed fetch.
     */
    private val saversLeagueApi by lazy { Deps.saversLeagueApi.value as SaversLeagueApi }
    private val sdkConfig by lazy { Deps.sdkConfig() }
    /**
     * Used outside the try block, so a failure here is not turned into a retry.
     */
    private val postConfigWork by lazy { Deps.postConfigWork.value as PostConfigWork }

    override suspend fun doWork(): Result {
        try {
            fetchConfig()
        } catch (e: Throwable) {
            SLog.e("Something went wrong with config-sync-worker", e)
            // runAttemptCount starts at 0, so runs 0 through 4 retry with the 30-second
            // exponential backoff and a throw on the sixth run fails the work.
            return if (runAttemptCount < 5) Result.retry() else Result.failure()
        }

        // The work manager may not be available yet; the follow-up work is then skipped
        val workManager = Deps.workManager.value as WorkManager?
        if (workManager != null) {
            // Queued only after the new config has been saved, so the demands sync starts once
            // this run's config is stored.
            workManager.enqueue(
                OneTimeWorkRequestBuilder<QuabezaDemandsSyncWorker>()
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                    .build()
            )

            // Each entry is run once per successful sync.
            postConfigWork.items.forEach {
                (it as Runnable).run()
            }
        }

        return Result.success()
    }

    private suspend fun fetchConfig() {
        SLog.debug("fetching config")
        val response = saversLeagueApi.getConfig()
        SLog.debug("config fetched")

        SLog.debug("saving config")
        // Destructuring is positional, so reordering the config type's properties would silently
        // swap these values.
        val (c, m, up, u, overrides) = response.config
        // LinkedHashMap keeps the server's key order; null overrides leave it empty.
        val overrideInfos = LinkedHashMap<String, OverrideInfo>()
        overrides?.forEach { (key, value) ->
            overrideInfos[key] = OverrideInfo(value.enabled)
        }

        val dynamicConfig = DynamicConfig(c, m, up, u, overrideInfos)

        // Stored on sdkConfig before couponsRepo applies it.
        sdkConfig.setDynamicConfig(dynamicConfig)

        couponsRepo.applyConfig(dynamicConfig)

        SLog.debug("config saved")
    }

    companion object {
        fun periodicRequest(hours: Long) =
            PeriodicWorkRequestBuilder<QuabezaConfigSyncWorker>(hours, TimeUnit.HOURS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()
    }
}
