package app.quabeza.sdk.internal.crashreporter

import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Handler for non-fatal errors with cooldown support.
 *
 * Every error is logged. Unless it is log-only or on cooldown, it is stored
 * and an upload of stored errors is scheduled.
 *
 * **Usage:**
 * ```kotlin
 * NonFatalHandler.log(NonFatalError.SdkInit.MissingSdkCredentials)
 * ```
 *
 * Runs on the IO dispatcher to avoid blocking the main thread.
 */
object NonFatalHandler {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later log calls still
     * run.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Logs a non-fatal error and, unless it is log-only or on cooldown,
     * stores it and schedules its upload.
     *
     * @param nonFatalError The non-fatal error to log
     */
    fun log(
        nonFatalError: NonFatalError,
        throwable: Throwable? = null,
        customData: Map<String, Any?>? = null,
    ) {
        // log returns at once, and the work runs later on IO threads, so errors logged back to
        // back may be stored in either order.
        scope.launch {
            try {
                SLog.log(
                    "Non-fatal error logged: " +
                        "code - ${nonFatalError.code}, " +
                        "message - ${nonFatalError.message}",
                )

                // Check if error should only be logged, not stored/sent to server
                if (nonFatalError.shouldOnlyLog) return@launch

                // Check if error is on cooldown
                if (NonFatalCooldown.isOnCooldown(nonFatalError, customData)) {
                    // The cooldown check comes before the cooldown is added, so the first
                    // occurrence is stored and repeats are dropped while the cooldown lasts.
                    return@launch
                }

                // The cooldown is recorded before saving, so if saving throws, the error still
                // counts as on cooldown.
                if (nonFatalError.needsCooldown) {
                    NonFatalCooldown.addCooldownForError(nonFatalError, customData)
                }

                val errorStorage = Deps.errorStorage
                val throwableToStore =
                    if (nonFatalError is NonFatalError.Custom) {
                        // The throwable held by a Custom error wins, and the argument is used only
                        // when that field is null.
                        nonFatalError.throwable ?: throwable
                    } else {
                        throwable
                    }

                // For Custom errors, prefer their own customData
                val customDataToStore =
                    if (nonFatalError is NonFatalError.Custom) {
                        nonFatalError.customData ?: customData
                    } else {
                        customData
                    }

                // Create error event using shared ErrorDataCollector
                val errorEvent =
                    if (throwableToStore != null) {
                        ErrorDataCollector.createErrorEvent(
                            error = nonFatalError,
                            throwable = throwableToStore,
                            customData = customDataToStore,
                        )
                    } else {
                        ErrorDataCollector.createErrorEvent(
                            error = nonFatalError,
                            customData = customDataToStore,
                        )
                    }

                errorStorage.saveError(errorEvent)

                // The upload is enqueued only after the save succeeds, so a failed save never
                // schedules an upload.
                ErrorUploadWorker.enqueue(Deps.context)
            } catch (ex: Exception) {
                // Any failure is logged and swallowed, so reporting a non-fatal error never throws
                // into the caller's scope.
                SLog.error("Failed to log non-fatal error: ${nonFatalError.code}", ex)
            }
        }
    }
}
