/*
 * Uploads locally stored crash records to the server as a WorkManager job. scheduleUpload enqueues
 * a single named job that waits for a network connection. doWork then checks the attempt count and
 * SDK settings, loads pending crashes from CrashStorage, and sends them in groups of five through
 * uploadCrashesBatch. A group's stored crashes are deleted only after the server accepts that
 * group. If any group fails, the whole job is retried, and the retry only sees the crashes that
 * are still stored.
 */
package app.quabeza.sdk.internal.crashreporter

import android.content.Context

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.utils.SLog

import io.ktor.http.isSuccess

import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

internal class CrashUploadWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        fun scheduleUpload(context: Context) {
            try {
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                val workRequest = OneTimeWorkRequestBuilder<CrashUploadWorker>()
                    .setConstraints(constraints)
                    .setInitialDelay(1, TimeUnit.SECONDS)
                    .build()

                // REPLACE cancels any pending or running job with this name and queues the new
                // one, so repeated calls leave one upload queued.
                WorkManager.getInstance(context).enqueueUniqueWork(
                    "quabeza_crash_upload",
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )

                SLog.info("Crash upload work scheduled")
            } catch (ex: Exception) {
                SLog.error("Failed to schedule crash upload work", ex)
            }
        }
    }

    override suspend fun doWork(): Result {
        return try {
            // runAttemptCount starts at 0, so the log shows 1-based attempts. Runs with counts 0
            // to 2 do the work, and the run with count 3 returns failure, which stops further
            // retries.
            SLog.info("Starting crash upload worker (attempt ${runAttemptCount + 1})")

            // Limit retry attempts to max 3
            if (runAttemptCount >= 3) {
                SLog.error("Max retry attempts [3] reached. Stopping crash upload.")
                return Result.failure()
            }

            val sdkConfig = Deps.sdkConfig()

            if (!sdkConfig.isConfigured()) {
                SLog.warn("SDK not configured, skipping crash upload")
                // Success ends this job without a retry, and the stored crashes stay on disk for a
                // later scheduled run.
                return Result.success()
            }

            // Check if crash reporting is disabled
            if (sdkConfig.isCrashReportingDisabled()) {
                SLog.warn("Crash reporting is disabled, skipping crash upload")
                return Result.success()
            }

            val storedCrashes = CrashStorage.loadPendingCrashes(applicationContext)

            if (storedCrashes.isEmpty()) {
                SLog.info("No pending crashes to upload")
                return Result.success()
            }

            SLog.debug("Found ${storedCrashes.size} pending crash(es) to upload")
            var successfulUploads = 0
            var failedUploads = 0

            // Batch crashes (max 5 per batch)
            val crashBatches = storedCrashes.chunked(5)

            // chunked(5) splits 12 crashes into batches of 5, 5 and 2. Each batch succeeds or
            // fails independently.
            for (batch in crashBatches) {
                try {
                    // Deletion happens only after a true result, so a batch that fails or throws
                    // stays stored for the retry.
                    if (uploadCrashesBatch(batch)) {
                        // Delete successfully uploaded crashes
                        batch.forEach { crash ->
                            CrashStorage.deleteCrash(applicationContext, crash.crashId)
                        }
                        successfulUploads += batch.size
                        SLog.debug("Successfully uploaded batch of ${batch.size} crash(es)")
                    } else {
                        failedUploads += batch.size
                        SLog.warn("Failed to upload batch of ${batch.size} crash(es)")
                    }
                } catch (ex: Exception) {
                    failedUploads += batch.size
                    SLog.error("Error uploading batch of ${batch.size} crash(es)", ex)
                }
            }

            SLog.debug("Crash upload completed: $successfulUploads succeeded, $failedUploads failed")

            // One failed batch is enough to retry the whole job. Batches that succeeded were
            // already deleted, so they are not sent again.
            if (failedUploads > 0) {
                Result.retry()
            } else {
                Result.success()
            }

        } catch (e: Exception) {
            SLog.error("Crash upload worker failed", e)
            // This catches errors from config or storage access. The retry counts toward the
            // three-attempt limit checked above.
            Result.retry()
        }
    }

    /**
     * Builds one request holding every crash in the batch, with severity and environment fixed.
     * Time zone and locale are read from the device at upload time, not taken from the crash
     * record. Any exception is turned into false, so the caller counts the batch as failed.
     */
    private suspend fun uploadCrashesBatch(crashes: List<CrashDataDto>): Boolean = try {
        val apiClient = Deps.api()
        val sdkConfig = Deps.sdkConfig()
        val payload = ErrorsUploadDto(
            errors = crashes.map { crash ->
                ErrorEventDto(
                    errorId = crash.crashId,
                    deviceId = crash.deviceId,
                    type = crash.exceptionType,
                    severity = "fatal",
                    message = crash.exceptionMessage,
                    stacktrace = crash.stackTrace,
                    timestamp = formatTimestamp(crash.timestamp),
                    source = sdkConfig.source,
                    appVersion = crash.appVersion,
                    environment = "prod",
                    deviceInfo = crash.deviceInfo,
                    context = ErrorContextDto(
                        threadName = crash.threadName,
                        timeZone = TimeZone.getDefault().id,
                        locale = Locale.getDefault().toString(),
                        sessionId = crash.sessionId,
                        customData = null
                    )
                )
            }
        )

        val response = apiClient.uploadErrors(payload = payload)

        // isSuccess is true only for a 2xx status.
        response.isSuccess()
    }
    catch (ex: Exception) {
        SLog.error("HTTP request failed for crash upload", ex)
        false
    }

    private fun formatTimestamp(timestamp: Long): String {
        // From API 26 the java.time path is used. ISO_INSTANT keeps nonzero milliseconds, so 1500
        // ms gives "1970-01-01T00:00:01.500Z". The fallback drops them and gives
        // "1970-01-01T00:00:01Z".
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val instant = java.time.Instant.ofEpochMilli(timestamp)
            instant.atZone(java.time.ZoneId.of("UTC"))
                .format(java.time.format.DateTimeFormatter.ISO_INSTANT)
        } else {
            // A new SimpleDateFormat is made on each call because instances are not thread-safe.
            // Locale.US keeps the digits ASCII.
            val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            sdf.format(java.util.Date(timestamp))
        }
    }
}
