/*
 * Turns an AnalyticsConfig into JSON text for a Room string column and back again, and a null
 * value stays null in both directions.
 */
package app.quabeza.sdk.internal.data.local.model

import androidx.room.TypeConverter

import app.quabeza.sdk.internal.data.local.AnalyticsConfig

import kotlinx.serialization.json.Json

internal object AnalyticsConfigConverters {

    /**
     * Unknown keys are skipped, so stored JSON that has fields AnalyticsConfig lacks still
     * decodes.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    @TypeConverter
    @JvmStatic
    fun serialize(analyticsConfig: AnalyticsConfig?): String? {
        if (analyticsConfig == null) {
            return null
        }

        return json.encodeToString(AnalyticsConfig.serializer(), analyticsConfig)
    }

    @TypeConverter
    @JvmStatic
    fun deserialize(analyticsConfig: String?): AnalyticsConfig? {
        if (analyticsConfig == null) {
            return null
        }

        // Malformed JSON text throws here.
        return json.decodeFromString(AnalyticsConfig.serializer(), analyticsConfig)
    }

}
