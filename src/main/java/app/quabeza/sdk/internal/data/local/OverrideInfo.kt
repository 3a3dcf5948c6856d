/*
 * Serializable holder for a single campaign id, encoded and decoded with kotlinx.serialization.
 */
package app.quabeza.sdk.internal.data.local

import kotlinx.serialization.Serializable

@Serializable
internal data class OverrideInfo(
    val campaignId: String
)
