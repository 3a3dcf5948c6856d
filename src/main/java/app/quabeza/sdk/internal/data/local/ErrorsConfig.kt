/*
 * Serializable holder of error settings; no field has a default, so decoding needs all three
 * present.
 */
package app.quabeza.sdk.internal.data.local

import kotlinx.serialization.Serializable

@Serializable
internal data class ErrorsConfig(
    val nonFatalsCooldown: Long,
    val disableFatalsReporting: Boolean,
    val disableNonFatalsTypes: List<String>,
)
