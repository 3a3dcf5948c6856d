/*
 * Downloads the remote client config and turns the DTO into a DynamicConfig, filling defaults for
 * absent sections. It applies the result to the live SDK config and then persists it. Dependencies
 * come from Deps lazily on first use. If the network call throws, the exception propagates and
 * neither target changes.
 */
package app.quabeza.sdk.internal.domain

import android.util.Log
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.local.AnalyticsConfig
import app.quabeza.sdk.internal.data.local.ApiConfig
import app.quabeza.sdk.internal.data.local.DynamicConfig
import app.quabeza.sdk.internal.data.local.OverrideInfo
import app.quabeza.sdk.internal.utils.SLog

internal object ClientConfigRepo {

    private val repo by lazy { Deps.repo.value }
    private val api by lazy { Deps.api }
    private val sdkConfig by lazy { Deps.sdkConfig.value }

    suspend fun fetchConfig() {
        Log.i("[examplesdk]", "fetching config")
        SLog.customLogger?.i("fetching config")
        val dto = api.getConfig()
        Log.i("[examplesdk]", "config fetched")
        SLog.customLogger?.i("config fetched")

        Log.i("[examplesdk]", "saving config")
        SLog.customLogger?.i("saving config")

        // Null overrides yield an empty map; each entry keeps its key and only the campaignId.
        val overridesMap = mutableMapOf<String, OverrideInfo>()
        dto.config.overrides?.let {
            for ((key, value) in it) {
                overridesMap[key] = OverrideInfo(value.campaignId)
            }
        }

        // Missing sections fall back to enabled APIs and no disabled analytics categories.
        val apiConfig = dto.config.api?.let {
            ApiConfig(it.disableAll)
        } ?: ApiConfig(disableAll = false)

        val analyticsConfig = dto.config.analytics?.let {
            AnalyticsConfig(disableCategories = it.disableCategories)
        } ?: AnalyticsConfig(disableCategories = listOf())

        // Absent refresh delays become 0, and an absent privacy URL gets a fixed fallback.
        val config = DynamicConfig(
            dto.config.campaignId,
            dto.config.dataRefreshPeriodMillis,
            dto.config.dataRefreshDelayMillis ?: 0,
            dto.config.configRefreshDelayMillis ?: 0,
            dto.config.analyticsEndpoint,
            overridesMap,
            apiConfig,
            analyticsConfig,
            privacyPolicyUrl = dto.config.privacyPolicyUrl
                ?: "https://www.examplesdk.example/privacy-policy/"
        )
        // The live config is updated before storage, so a failing storeConfig leaves memory
        // already changed.
        sdkConfig.updateWithProperties(config)
        repo.storeConfig(config)

        Log.i("[examplesdk]", "config saved")
        SLog.customLogger?.i("config saved")
    }
}
