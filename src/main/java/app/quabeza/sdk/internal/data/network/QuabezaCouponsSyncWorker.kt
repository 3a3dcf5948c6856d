/*
 * Runs a background job that asks the coupons repository to fetch coupons and logs its progress.
 * Any error thrown by the fetch is logged and asks WorkManager to retry, and once five attempts
 * have been made the job fails outright.
 */
package app.quabeza.sdk.internal.data.network

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.domain.CouponsRepo
import app.quabeza.sdk.internal.utils.SLog

internal class QuabezaCouponsSyncWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    /**
     * Resolved from Deps on first use inside doWork, not when the worker is built.
     */
    private val couponsRepo: CouponsRepo by lazy(Deps::couponsRepo)

    override suspend fun doWork(): Result {
        // WorkManager counts attempts from zero, so runs 0 through 4 try the fetch.
        val runAttemptCount = runAttemptCount
        // Give up after five attempts
        if (runAttemptCount >= 5) {
            return Result.failure()
        }

        try {
            SLog.log("preparing to fetch coupons data")
            couponsRepo.fetchCoupons()
        } catch (e: Throwable) {
            SLog.logError("Something went wrong with coupons-sync-worker", e)
            // Retry lets WorkManager run the job again after a backoff delay.
            return Result.retry()
        }

        try {
            SLog.log("coupons fetched")
        } catch (e: Throwable) {
            SLog.logError("Something went wrong with coupons-sync-worker", e)
            return Result.retry()
        }

        return Result.success()
    }
}
