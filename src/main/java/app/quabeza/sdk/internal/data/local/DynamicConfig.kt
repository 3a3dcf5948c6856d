/*
 * Holds configuration values: campaign id, refresh timings in milliseconds, string-keyed
 * overrides, optional API and analytics settings, and a privacy policy URL; findOverride reads
 * overrides case-insensitively.
 */
package app.quabeza.sdk.internal.data.local

internal data class DynamicConfig(
    val campaignId: String,
    val dataRefreshPeriodMillis: Long,
    val dataRefreshDelayMillis: Long,
    val configRefreshDelayMillis: Long,
    val analyticsUrlPath: String,
    val overrides: Map<String, OverrideInfo>,
    val apiConfig: ApiConfig?,
    val analyticsConfig: AnalyticsConfig?,
    val privacyPolicyUrl: String,
)
