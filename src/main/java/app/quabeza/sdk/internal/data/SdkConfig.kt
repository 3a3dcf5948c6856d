/*
 * Holds the SDK's persisted settings in the shared preferences from Deps, plus a DynamicConfig
 * kept in memory once updateWithProperties runs. The campaign key is resolved in order: an
 * override matching a stored external campaign key, then the dynamic config's campaignId, then the
 * campaignId saved by an earlier run. Until updateWithProperties has been called, dynamicConfig is
 * null, so isApiEnabled reports true and campaignKey uses only stored values. The same update also
 * creates the installation id and, on the IO dispatcher, fetches the advertising id.
 */
package app.quabeza.sdk.internal.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import app.quabeza.sdk.external.QuabezaSdkFacade
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.local.DynamicConfig
import app.quabeza.sdk.internal.data.local.findOverride
import app.quabeza.sdk.internal.ui.onboarding.deserializeOnboardingDecorator
import app.quabeza.sdk.internal.utils.SLog
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

internal class SdkConfig(internal val context: Context){
    /**
     * Resolved on first use rather than at construction, so Deps is not read until a preference is
     * needed.
     */
    internal val prefs: SharedPreferences by lazy {
        Deps.sdkPreferences
    }

    internal var dynamicConfig: DynamicConfig? = null

    /**
     * Example: with external key "X" stored and findOverride("X") non-null, that override is
     * returned; otherwise campaignId, or the persisted default when dynamicConfig is null.
     */
    val campaignKey: String? get() {
        val externalCampaign = prefs.getString("external_marketing_campaign_key", null)
        // The return inside let exits the getter, so a match skips the fallbacks below.
        if (externalCampaign != null) dynamicConfig?.findOverride(externalCampaign)
            ?.let { return it }
        return dynamicConfig?.campaignId ?: prefs.getString("default_campaign_key", null)
    }

    var countryCodeOverride: String?
        get() = prefs.getString("country_code_override", null).takeIf { it.isNullOrEmpty().not() }
        set(value) {
            prefs.edit {
                putString("country_code_override", value)
            }
        }

    val installationId: String get() {
        // Empty until generateInstallationId has stored a UUID.
        return prefs.getString("installation_id", null) ?: ""
    }

    var clientId: String
        get() = prefs.getString("client_id", "") ?: ""
        set(value) {
            prefs.edit {
                putString("client_id", value)
            }
        }

    var authToken: String
        get() = prefs.getString("auth_token", "") ?: ""
        set(value) {
            prefs.edit {
                putString("auth_token", value)
            }
        }

    fun setNightModeConfiguration(value: QuabezaSdkFacade.NightModeConfiguration) {
        prefs.edit {
            putString("night_mode_configuration", value.name)
        }
    }

    fun setLanguageKey(key: String?) {
        prefs.edit { putString("language_key", key) }
    }

    val isApiEnabled: Boolean
        get() = dynamicConfig?.apiConfig?.disableAll != true

    fun setExternalMarketingCampaignKey(externalMarketingCampaignId: String) {
       // Empty ids are ignored, so this cannot clear a key that was stored earlier.
       if (externalMarketingCampaignId.isNotEmpty()) {
           prefs.edit {
               putString("external_marketing_campaign_key", externalMarketingCampaignId)
           }
       }
    }

    fun setOnboardingStylingJson(jsonString: String) {
        // Only store the JSON (re-encoded) if it deserializes into an onboarding decorator
        val onboardingStylingJson = try {
            if (deserializeOnboardingDecorator(jsonString) != null) {
                val jsonElement = Json.parseToJsonElement(jsonString)
                // Re-encoding stores the parsed JSON in compact form, not the caller's original
                // text.
                Json.encodeToString(JsonElement.serializer(), jsonElement)
            } else {
                null
            }
        } catch (e: Throwable) {
            val message = "something went wrong while deserializing customization json"
            Log.e("[examplesdk]", message, e)
            SLog.customLogger?.e(message, e)
            null
        }

        // On invalid input the previously stored styling is left in place.
        if (onboardingStylingJson != null) {
            prefs.edit {
                putString("onboarding_styling_json_key", onboardingStylingJson)
            }
        }
    }

    suspend fun updateWithProperties(dynamicConfig: DynamicConfig) {
        // Held in memory only; campaignId is also persisted so campaignKey has a fallback on
        // the next start.
        this.dynamicConfig = dynamicConfig
        prefs.edit {
            // Saved so campaignKey has a fallback before the next update arrives.
            putString("default_campaign_key", dynamicConfig.campaignId)
        }
        generateInstallationId()
        withContext(Dispatchers.IO) {
            try {
                prefs.apply {
                    // The advertising id is fetched only while none is stored; a failure is logged
                    // and retried on the next update.
                    if (getString("ad_id", null).isNullOrEmpty()) {
                        // A blocking call, hence the IO dispatcher.
                        val generatedId = AdvertisingIdClient.getAdvertisingIdInfo(context).id
                        if (generatedId != null) {
                            edit {
                                putString("ad_id", generatedId)

                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                val message = "something went wrong while generating tracking id"
                Log.e("[examplesdk]", message, e)
                SLog.customLogger?.e(message, e)
            }
        }
    }

    internal suspend fun generateInstallationId() {
        withContext(Dispatchers.IO) {
            prefs.run {
                // An existing id is kept, so the installation id stays the same across calls.
                if (getString("installation_id", null).isNullOrEmpty()) {
                    prefs.edit {
                        putString("installation_id", UUID.randomUUID().toString())
                    }
                }
            }
        }
    }
}
