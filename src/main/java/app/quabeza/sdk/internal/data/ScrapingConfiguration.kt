package app.quabeza.sdk.internal.data

import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * When the accessibility service was first activated and when the last heartbeat was sent, kept
 * in the SDK's preferences; both are 0 until recorded. SdkDiscoveryReceiver reports them.
 */
internal class ScrapingConfiguration(private val prefs: SharedPreferences) {

    fun retrieveActivationTimeMs(): Long = prefs.getLong("activation_time_ms", 0)

    fun retrieveLastHeartbeatMs(): Long = prefs.getLong("last_heartbeat_ms", 0)

    /** Only the first activation is kept. */
    fun recordActivation() {
        if (retrieveActivationTimeMs() == 0L) prefs.edit { putLong("activation_time_ms", System.currentTimeMillis()) }
    }

    fun recordHeartbeat() {
        prefs.edit { putLong("last_heartbeat_ms", System.currentTimeMillis()) }
    }
}
