/*
 * Runs a periodic sync that refreshes the client configuration. Once that succeeds, it queues a
 * one-time demands sync and runs the post-config callbacks. When the config fetch fails, the run
 * is retried with backoff and nothing after the fetch runs on that attempt.
 */
package app.quabeza.sdk.internal.data.network

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.domain.ClientConfigRepo
import app.quabeza.sdk.internal.utils.SLog
import java.util.concurrent.TimeUnit

internal class QuabezaDataSyncWorker(appContext: Context, workerParams: WorkerParameters)
  : CoroutineWorker(appContext, workerParams) {

  private val postConfigWork by lazy { Deps.postConfigWork.value }

  override suspend fun doWork(): Result {
    try {
      ClientConfigRepo.fetchConfig()
    } catch (throwable: Throwable) {
      SLog.error("Something went wrong with config-sync-worker", throwable)
      // runAttemptCount starts at 0, so counts 0 to 4 retry and the run with count 5 fails, six
      // attempts in all.
      return if (runAttemptCount >= 5) {
        Result.failure()
      } else {
        Result.retry()
      }
    }
    // The demands sync needs a connection. Its retries back off exponentially from 30 seconds: 30
    // s, 60 s, 120 s and so on.
    val demandsSyncRequest = OneTimeWorkRequestBuilder<QuabezaDemandsSyncWorker>()
      .setConstraints(
        Constraints.Builder()
          .setRequiredNetworkType(NetworkType.CONNECTED)
          .build()
      )
      .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
      .build()

    // With no WorkManager, neither the demands sync nor the callbacks run, yet the result is still
    // success.
    Deps.workManager.value?.let { workManager ->
      workManager.enqueue(demandsSyncRequest)
      // Callbacks run synchronously, after the demands request is enqueued.
      postConfigWork.items.forEach {
        (it as Runnable).run()
      }
    }
    return Result.success()
  }


  companion object {
    private var syncCount = 0
    fun createPeriodicRequest(repeatInterval: Long): PeriodicWorkRequest {
      val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

      // repeatInterval is in milliseconds, so 21,600,000 means one sync every six hours.
      return PeriodicWorkRequestBuilder<QuabezaDataSyncWorker>(repeatInterval, TimeUnit.MILLISECONDS)
        .setConstraints(constraints)
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
        .build()
    }
  }
}
