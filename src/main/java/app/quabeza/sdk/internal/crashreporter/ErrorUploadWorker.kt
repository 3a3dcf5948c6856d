/*
 * Uploads stored non-fatal error events in batches from a WorkManager job. scheduleUpload enqueues
 * one unique request that needs a network connection and passes a request window. doWork then
 * loops: it fetches a batch from the error storage, drops events of ignored types, uploads the
 * rest and waits out the window. After a successful upload it deletes the whole fetched batch. The
 * loop ends when storage is empty, a short batch was sent, or the time or request budget runs out.
 * An exception or a non-success status returns retry, and from the fourth attempt on the worker
 * returns failure.
 */
package app.quabeza.sdk.internal.crashreporter

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.utils.SLog
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.coroutines.delay
import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class ErrorUploadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    /**
     * Counts successful uploads on this worker instance and is checked against maxAllowedRequests
     * after each batch.
     */
    private var requestCount: Int = 0
    /**
     * Set only when still null, so the time budget is measured from the first doWork call on this
     * instance.
     */
    private var startTime: Long? = null

    override suspend fun doWork(): Result {
        if (startTime == null) {
            startTime = System.currentTimeMillis()
        }
        // Only the window is set by scheduleUpload, so the other two use their defaults of 60000
        // ms and 6 requests.
        val requestWindowSeconds = inputData.getInt(INPUT_REQUEST_WINDOW, 10)
        val maxSendDurationMillis = inputData.getLong(INPUT_MAX_SEND_DURATION_MILLIS, defaultMaxDuration)
        val maxAllowedRequests = inputData.getInt(INPUT_MAX_ALLOWED_REQUEST_PER_RUN, defaultMaxRequests)

        // runAttemptCount starts at 0, so this is reached after three retries.
        if (runAttemptCount >= MAX_RETRY_ATTEMPTS) {
            SLog.warn("[errors] Error while uploading errors. Max retry attempts [$MAX_RETRY_ATTEMPTS] reached. Stopping.")
            return Result.failure()
        }


        val config = Deps.getSdkConfig()
        if (!config.isConfigured()) {
            SLog.i("[errors] SDK not configured, skipping error upload")
            return Result.success() // We won't retry if SDK is not configured
        }

        val ignoredErrorTypes = config.getIgnoredTypes()
        // "all" turns reporting off entirely, and success keeps WorkManager from rescheduling.
        if ("all" in ignoredErrorTypes) {
            SLog.i("[errors] Non-fatal error reporting is disabled, skipping error upload")
            return Result.success() // We won't retry if non-fatals are ignored
        }

        var totalSent = 0
        val store = Deps.getErrorStorage()

        while (true) {
            val allErrors: List<ErrorEventDto> = store.getPendingErrors(batchSize = BATCH_SIZE)
            // A batch of ignored types only is deleted unsent, and the loop goes on to the next.
            val errors: List<ErrorEventDto> = allErrors.filter { it.type !in ignoredErrorTypes }

            // This check runs before the filtered check, so an empty store ends the loop instead
            // of spinning on empty deletes.
            if (allErrors.isEmpty()) {
                break
            }
            if (errors.isEmpty()) {
                store.deleteErrors(allErrors.map { it.errorId })
                continue
            }
            SLog.v("[errors] Sending error batch [${errors.size}]")

            val requestStart = System.currentTimeMillis()

            val status: HttpStatusCode = try {
                Deps.getCsdkApi().upload(ErrorsUploadDto(errors = errors))
            } catch (e: Exception) {
                SLog.warn("[errors] Error while uploading error batch. Retrying", e)
                return Result.retry()
            }
            val requestDuration = System.currentTimeMillis() - requestStart
            // Pads each request to at least the window. With a 10 s window and a 2500 ms request,
            // toSeconds gives 2 and the wait is 8 s. A request over 10 s gives 0.
            val throttleSeconds =
                (requestWindowSeconds - TimeUnit.MILLISECONDS.toSeconds(requestDuration)).coerceAtLeast(0)
            SLog.debug("[errors] Error upload request took [$requestDuration] millis. Throttling [$throttleSeconds] seconds until next request")
            // The wait comes before the status check, so a failed response also waits before
            // returning retry.
            delay(throttleSeconds.toDuration(DurationUnit.SECONDS))

            if (!status.isSuccess()) {
                SLog.warn("[errors] Error while uploading errors: $status. Retrying")
                return Result.retry()
            }

            requestCount++
            // The whole fetched batch is removed, including errors of ignored types
            store.deleteErrors(allErrors.map { it.errorId })
            totalSent += errors.size
            SLog.debug("[errors] Successfully sent batch of ${errors.size} error(s)")

            // Compares the sent count after filtering. A full batch that held some ignored types
            // also ends the run, and later events wait for the next scheduled run.
            if (errors.size < BATCH_SIZE) {
                break
            }
            // startTime is always set at the top of doWork, so the 0 fallback is not reached here.
            val elapsedMs = System.currentTimeMillis() - (startTime ?: 0L)
            if (elapsedMs >= maxSendDurationMillis) {
                SLog.debug("[errors] Stopping error upload worker after ${TimeUnit.MILLISECONDS.toSeconds(elapsedMs)} seconds")
                return Result.success() // We won't retry if worker should stop
            } else {
                SLog.debug("[errors] Error upload worker running for ${TimeUnit.MILLISECONDS.toSeconds(elapsedMs)} seconds")
            }
            if (requestCount >= maxAllowedRequests) {
                SLog.debug("[errors] Stopping error upload worker after [$requestCount] requests")
                return Result.success() // We won't retry if worker should stop
            }
        }

        SLog.v("[errors] Successfully sent all $totalSent error(s)")
        return Result.success()
    }

    companion object {
        private const val INPUT_REQUEST_WINDOW = "request_window"
        private const val INPUT_MAX_SEND_DURATION_MILLIS = "max_send_duration"
        private const val INPUT_MAX_ALLOWED_REQUEST_PER_RUN = "max_allowed_requests_per_run"
        private const val MAX_RETRY_ATTEMPTS = 3
        private const val BATCH_SIZE = 10

        private val defaultMaxDuration = TimeUnit.MINUTES.toMillis(1)
        /**
         * 60 s divided by the 10 s default window gives 6 requests, about what fits in one minute
         * of throttled uploads.
         */
        private val defaultMaxRequests = (defaultMaxDuration.toDuration(DurationUnit.MILLISECONDS).inWholeSeconds / 10).toInt()


        fun scheduleUpload(context: Context) {
            try {
                val data = Data.Builder()
                    .putInt(INPUT_REQUEST_WINDOW, 10) // 10 second between requests
                    .build()

                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                // Starts one second after enqueue; on retry, WorkManager backs off exponentially
                // from 30 s.
                val workRequest = OneTimeWorkRequest.Builder(ErrorUploadWorker::class.java)
                    .setInputData(data)
                    .setConstraints(constraints)
                    .setInitialDelay(1, TimeUnit.SECONDS)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                    .build()

                // Under APPEND_OR_REPLACE, a new request runs after any pending one under the same
                // name, or replaces the chain if it failed or was cancelled.
                WorkManager.getInstance(context)
                    .enqueueUniqueWork("ERROR_UPLOAD_WORKER", ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest)
                SLog.debug("[errors] Error upload work scheduled")
            } catch (e: Exception) {
                SLog.warn("[errors] Failed to schedule error upload work", e)
            }
        }
    }
}
