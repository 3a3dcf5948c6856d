/*
 * Runs as a WorkManager CoroutineWorker that pulls demands through CouponsRepo.fetchDemands and
 * reports the outcome to WorkManager. Progress and errors are written both to Android Log under
 * the [dealsdk] tag and to SLog.customLogger when one is set. Any throwable from the fetch is
 * caught and turned into a retry until enough attempts have run, after which the work is marked
 * failed.
 */
package app.quabeza.sdk.internal.data.network

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.domain.CouponsRepo
import app.quabeza.sdk.internal.utils.SLog

class QuabezaDemandsSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {
    /**
     * Resolved from Deps on the first doWork call, not when WorkManager constructs the worker.
     */
    private val repo: CouponsRepo by lazy { Deps.repo.value }

    override suspend fun doWork(): Result {
            return try {
                Log.i("[dealsdk]","preparing to fetch demands data")
                SLog.customLogger?.i("preparing to fetch demands data")
                repo.fetchDemands()
                Log.i("[dealsdk]","demands fetched")
                SLog.customLogger?.i("demands fetched")
                Result.success()
            } catch (t: Throwable) {
                Log.e("[dealsdk]","Something went wrong with demands-sync-worker", t)
                SLog.customLogger?.e("Something went wrong with demands-sync-worker", t)
                // runAttemptCount starts at 0, so runs with counts 0 through 4 ask for a retry and
                // the sixth run, at count 5, ends in failure; for example count 3 gives retry.
                if (runAttemptCount >= 5) {
                    Result.failure()
                } else {
                    Result.retry()
                }
            }
    }
}
