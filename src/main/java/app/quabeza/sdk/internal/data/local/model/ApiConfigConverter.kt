/*
 * Turns an ApiConfig into JSON text for a Room string column and back again, and a null value
 * stays null in both directions.
 */
package app.quabeza.sdk.internal.data.local.model

import androidx.room.TypeConverter

import app.quabeza.sdk.internal.data.local.ApiConfig

import kotlinx.serialization.json.Json

internal object ApiConfigConverter {

    /**
     * Unknown keys are skipped, so stored JSON that has extra fields still decodes into ApiConfig.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    @TypeConverter
    @JvmStatic
    fun serialize(apiConfig: ApiConfig?): String? {
        if (apiConfig == null) {
            return null
        }

        return json.encodeToString(ApiConfig.serializer(), apiConfig)
    }

    @TypeConverter
    @JvmStatic
    fun deserialize(apiConfig: String?): ApiConfig? {
        if (apiConfig == null) {
            return null
        }

        return json.decodeFromString(ApiConfig.serializer(), apiConfig)
    }
}
