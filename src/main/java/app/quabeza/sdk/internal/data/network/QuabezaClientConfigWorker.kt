/*
 * Schedules a periodic refresh of the client configuration. Each run calls
 * ClientConfigRepo.fetchConfig and reports success.
 */
package app.quabeza.sdk.internal.data.network

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import app.quabeza.sdk.internal.domain.ClientConfigRepo
import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit
import kotlin.time.toDuration

// Fetch config periodically, every 12 hours plus the given interval
internal class QuabezaClientConfigWorker(appContext: Context, workerParams: WorkerParameters)
  : CoroutineWorker(appContext, workerParams) {

  override suspend fun doWork(): Result {
    ClientConfigRepo.fetchConfig()
    return Result.success()
  }

  companion object {
    private var runCount = 0
    internal fun createPeriodicRequest(runEveryMs: Long): PeriodicWorkRequest {
      val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

      // The sum becomes the repeat interval, not an initial delay. For runEveryMs = 3,600,000 it
      // is 43,200,000 + 3,600,000 = 46,800,000 ms, which is 780 minutes.
      val startAfter = 12L.toDuration(DurationUnit.HOURS).inWholeMilliseconds + runEveryMs
      // inWholeMinutes drops any partial minute, so 43,290,000 ms gives 721 minutes.
      val startAfterMinutes = startAfter.toDuration(DurationUnit.MILLISECONDS).inWholeMinutes

      return PeriodicWorkRequestBuilder<QuabezaClientConfigWorker>(startAfterMinutes, TimeUnit.MINUTES)
        .setConstraints(constraints)
        .build()
    }
  }
}
