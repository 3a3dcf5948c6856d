/*
 * Models the JSON configuration payload read by kotlinx.serialization: campaign id, refresh
 * timings, analytics endpoint, and optional overrides, API, analytics and privacy-policy settings.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if campaign_id, data_refresh_period or analytics_endpoint is absent; the other
 * keys default to null.
 */
@Serializable
internal data class ConfigDto(
    @SerialName("campaign_id") val campaignId: String,
    @SerialName("data_refresh_period") val dataRefreshPeriodMillis: Long,
    @SerialName("data_refresh_jitter") val dataRefreshDelayMillis: Long? = null,
    @SerialName("config_refresh_jitter") val configRefreshDelayMillis: Long? = null,
    @SerialName("analytics_endpoint") val analyticsEndpoint: String,
    @SerialName("overrides") val overrides: Map<String, ConfigurationOverrideDto>? = null,
    @SerialName("api") val api: ApiConfigDto? = null,
    @SerialName("analytics") val analytics: AnalyticsConfigDto? = null,
    @SerialName("privacy_policy_url") val privacyPolicyUrl: String? = null
)
