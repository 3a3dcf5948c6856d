package app.quabeza.sdk.internal.crashreporter

import android.content.Context
import app.quabeza.sdk.internal.utils.SLog
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmField

/**
 * Custom UncaughtExceptionHandler that collects SDK crash data.
 *
 * This handler only collects crashes where the stack trace contains
 * packages starting with "app.quabeza.sdk", indicating they originated
 * from the SDK code.
 */
internal class QuabezaCrashHandler(
    private val context: Context,
    private val originalHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    companion object {
        private val installed = AtomicBoolean(false)

        @JvmField
        val SDK_PACKAGE_PREFIX: String = "app.quabeza.sdk"

        /**
         * Installs the crash handler.
         * Safe to call multiple times - will only install once.
         */
        fun install(context: Context) {
            // compareAndSet lets only the first caller install, even when several call at once.
            if (installed.compareAndSet(false, true)) {
                val originalHandler = Thread.getDefaultUncaughtExceptionHandler()

                // Check if original handler is already our handler (potential duplicate)
                if (originalHandler is QuabezaCrashHandler) {
                    SLog.warn("Original handler is already QuabezaCrashHandler, potential duplicate installation!")
                    // The flag is cleared so a later call can try again, and the handler is never
                    // chained to itself.
                    installed.set(false)
                    return
                }

                // The application context is kept because the handler lives as long as the
                // process.
                val handler = QuabezaCrashHandler(
                    context = context.applicationContext,
                    originalHandler = originalHandler
                )
                Thread.setDefaultUncaughtExceptionHandler(handler)
                SLog.info("QuabezaCrashHandler installed successfully (original: ${originalHandler?.javaClass?.simpleName})")
            } else {
                SLog.debug("QuabezaCrashHandler already installed, skipping")
            }
        }
    }

    /**
     * Errors during collection are caught so the original handler still runs. When there is no
     * original handler, the crash is only recorded.
     */
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            // Only handle crashes from SDK code
            if (hasSdkFrame(throwable)) {
                SLog.warn("SDK crash detected, collecting crash data")
                collectCrash(thread, throwable)
            }
        } catch (e: Exception) {
            SLog.error("Error in crash handler", e)
        } finally {
            // Always call the original handler
            originalHandler?.uncaughtException(thread, throwable)
        }
    }

    /**
     * Checks if any frame in the exception stack trace is from SDK code.
     * Also checks cause exceptions to catch wrapped exceptions.
     */
    private fun hasSdkFrame(throwable: Throwable?): Boolean {
        var current: Throwable? = throwable
        // The visited set ends the walk on a cause cycle, e.g. A caused by B caused by A.
        val visited = mutableSetOf<Throwable>()

        while (current != null && current !in visited) {
            visited.add(current)
            // Any frame whose class starts with the prefix counts, including subpackages and
            // frames in the middle of the trace.
            if (current.stackTrace.any { it.className.startsWith(SDK_PACKAGE_PREFIX) }) {
                return true
            }
            current = current.cause
        }

        return false
    }

    /**
     * Storage comes first so the crash stays saved even if scheduling the upload throws.
     */
    private fun collectCrash(thread: Thread, throwable: Throwable) {
        try {
            val crashData = CrashDataCollector.collect(thread, throwable)
            CrashStorage.save(context, crashData)
            CrashUploadWorker.scheduleUpload(context)
            SLog.info("SDK crash data collected and upload scheduled (ID: ${crashData.crashId})")
        } catch (e: Exception) {
            SLog.error("Failed to handle SDK crash", e)
        }
    }
}
