/*
 * Writes each message to Android's Log under one tag and also passes it to an optional
 * CustomLogger. Only error passes a throwable on to that logger.
 */
package app.quabeza.sdk.internal.utils

import android.util.Log
import app.quabeza.sdk.external.CustomLogger

private const val TAG = "[quabeza]"

internal object SLog {
    /**
     * Stays null until something assigns it; while null, only Android's Log receives messages.
     */
    internal var customLogger: CustomLogger? = null
    internal fun info(message: String, throwable: Throwable? = null) {
        Log.i(TAG, message, throwable)
        customLogger?.i(message)
    }
    internal fun debug(message: String, throwable: Throwable? = null) {
        Log.d(TAG, message, throwable)
        customLogger?.d(message)
    }
    internal fun warn(message: String, throwable: Throwable? = null) {
        Log.w(TAG, message, throwable)
        customLogger?.i(message)
    }
    /** For tracing while developing: goes nowhere. */
    internal fun noop(@Suppress("UNUSED_PARAMETER") message: String) {}
    internal fun error(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
        customLogger?.e(message, throwable)
    }
}
