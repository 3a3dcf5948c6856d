/*
 * Records when each non-fatal error's cooldown expires and answers whether that error is still
 * cooling down. addCooldownForError stores an expiry time, now plus the configured cooldown, under
 * a key built from the error code and an optional custom-data value. isOnCooldown reads that key
 * and deletes the entry once its time has passed, and onResetCooldown deletes keys directly.
 * Writes run in launch order on a one-at-a-time IO scope, but they are asynchronous, so a check
 * made straight after adding may not see the new entry.
 */
package app.quabeza.sdk.internal.crashreporter

import androidx.core.content.edit
import app.quabeza.sdk.internal.Deps
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object NonFatalCooldown {

    /**
     * SupervisorJob keeps one failed launch from cancelling the later ones.
     */
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1) + SupervisorJob())

    suspend fun isOnCooldown(error: NonFatalError, customData: Map<String, String>?): Boolean {
        return withContext(Dispatchers.IO) {
            if (!error.needsCooldown) {
                return@withContext false
            }
            val cooldownKey =
                buildCooldownKey(error, customData) ?: return@withContext false
            // -1 marks that no entry is stored for the key.
            val expiresMillis = Deps.preferences.getLong(cooldownKey, -1L)
            return@withContext if (expiresMillis != -1L) {
                val now = Instant.now()
                // An entry counts only before its expiry; at or after it, the entry is removed.
                if (now.toEpochMilli() < expiresMillis) {
                    true
                } else {
                    Deps.preferences.edit {
                        remove(cooldownKey)
                    }
                    false
                }
            } else {
                false
            }
        }
    }

    fun addCooldownForError(error: NonFatalError, customData: Map<String, String>?) {
        scope.launch {
            if (error.needsCooldown) {
                val cooldownKey = buildCooldownKey(error, customData)
                // An entry that is already stored, even an expired one, is left as is, so repeated
                // errors never push the expiry later.
                if (Deps.preferences.getLong(cooldownKey, -1L) == -1L) {
                    val expiresAt =
                        Instant.now().plus(Deps.config.cooldownMillis(), ChronoUnit.MILLIS)
                            .toEpochMilli()
                    Deps.preferences.edit {
                        putLong(cooldownKey, expiresAt)
                    }
                }
            }
        }
    }

    // Removes the stored cooldown entry for the code joined with each of the given suffixes.
    fun onResetCooldown(code: String, cooldownSuffixes: List<String?>) {
        scope.launch {
            cooldownSuffixes.forEach {
                // A null or empty suffix targets the bare code key.
                val cooldownKey = composeCooldownKey(code, it)
                Deps.preferences.edit {
                    remove(cooldownKey)
                }
            }
        }
    }

    fun buildCooldownKey(error: NonFatalError, customData: Map<String, String?>?): String? {
        return if (error.needsCooldown) {
            // With cooldownKey "screen" and customData {"screen": "home"}, code "E1" gives
            // "E1_home_millis".
            val ev = error.cooldownKey?.let { customData?.get(it) } ?: ""
            "${error.errorCode}${if (ev.isNotEmpty()) "_$ev" + "_millis" else ""}"
        } else {
            null
        }
    }

    fun composeCooldownKey(code: String, cooldownSuffix: String?): String {
        // The key buildCooldownKey stores: "E1" with "x" gives "E1_x_millis", and with null or ""
        // gives "E1".
        return "$code${if (!cooldownSuffix.isNullOrEmpty()) "_$cooldownSuffix" + "_millis" else ""}"
    }
}
