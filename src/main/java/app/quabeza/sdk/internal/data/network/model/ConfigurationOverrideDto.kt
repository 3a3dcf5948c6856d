/*
 * Models one entry of the configuration's overrides map, holding a campaign id.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ConfigurationOverrideDto(
    @SerialName("campaign_id") val campaignId: String
)
