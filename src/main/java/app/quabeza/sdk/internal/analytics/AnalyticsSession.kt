/*
 * Tracks an analytics session in the SDK preferences as an id, a start time and a last-event time;
 * touchSession extends the session or replaces it after 30 minutes idle.
 */
package app.quabeza.sdk.internal.analytics

import androidx.core.content.edit

import app.quabeza.sdk.internal.Deps

import java.util.UUID

object AnalyticsSession {
    private const val KEY_SESSION_ID = "session_id"
    private const val KEY_SESSION_START_TIMESTAMP = "session_start_ts"
    private const val KEY_LAST_EVENT_TIMESTAMP = "last_event_ts"

    // 30 минут без событий завершают сессию
    private const val SESSION_INACTIVE_TIME_MILLIS = 1800000L

    /**
     * Deps.sdkPreferences is read only on first access, not when the object loads.
     */
    internal val preferences = lazy {
        Deps.sdkPreferences
    }

    fun touchSession() {
        val lastTimeStamp = preferences.value.getLong(KEY_LAST_EVENT_TIMESTAMP, 0L)
        // With no stored time the default 0 makes the gap exceed the limit, so a first touch
        // starts a session.
        if (System.currentTimeMillis() - lastTimeStamp > SESSION_INACTIVE_TIME_MILLIS) {
            startSession()
        } else {
            preferences.value.edit {
                putLong(KEY_LAST_EVENT_TIMESTAMP, System.currentTimeMillis())
            }
        }
    }

    internal fun startSession() {
        preferences.value.edit {
            putString(KEY_SESSION_ID, UUID.randomUUID().toString())
                .putLong(KEY_SESSION_START_TIMESTAMP, System.currentTimeMillis())
                .putLong(KEY_LAST_EVENT_TIMESTAMP, System.currentTimeMillis())
        }
    }
}
