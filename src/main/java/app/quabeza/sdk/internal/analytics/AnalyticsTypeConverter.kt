/*
 * Room type converter that stores an AnalyticsEvent as a JSON string and reads it back with the
 * event's kotlinx serializer.
 */
package app.quabeza.sdk.internal.analytics

import androidx.room.TypeConverter

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

internal object AnalyticsTypeConverter {
    /**
     * With ignoreUnknownKeys, rows that have fields the current event class lacks still decode.
     */
    private val json = Json {
        // Json parsing configuration
        ignoreUnknownKeys = true
    }

    private val eventSerializer: SerializationStrategy<AnalyticsEvent> = AnalyticsEvent.serializer()

    private val eventDeserializer: DeserializationStrategy<AnalyticsEvent> = AnalyticsEvent.serializer()

    @TypeConverter
    fun encode(value: AnalyticsEvent?): String? = value?.run { json.encodeToString(eventSerializer, value = this) }

    @TypeConverter
    fun decode(value: String?): AnalyticsEvent? =
        if (value.isNullOrBlank()) {
            null
        } else {
            // Null, blank or unparsable text yields null instead of throwing.
            runCatching {
                json.decodeFromString(eventDeserializer, string = value)
            }.getOrNull()
        }
}
