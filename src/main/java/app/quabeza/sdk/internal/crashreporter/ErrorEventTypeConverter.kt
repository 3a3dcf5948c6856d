/*
 * Lets Room store ErrorEventDto as a JSON string column, with encode and decode as the paired
 * conversions and null passing through as null.
 */
package app.quabeza.sdk.internal.crashreporter

import androidx.room.TypeConverter
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

internal object ErrorEventTypeConverter {
    /**
     * With encodeDefaults left off, platform and sdkVersion are omitted when equal to their
     * defaults and refilled from those defaults on decode.
     */
    private val json: Json = Json { configureJson() }
    private val serializationStrategy: SerializationStrategy<ErrorEventDto> = ErrorEventDto.serializer()
    private val deserializationStrategy: DeserializationStrategy<ErrorEventDto> = ErrorEventDto.serializer()

    private fun JsonBuilder.configureJson() {
        // Stored JSON carrying keys the DTO lacks still decodes.
        ignoreUnknownKeys = true
    }

    @TypeConverter
    fun encode(value: ErrorEventDto?): String? =
        value?.let { json.encodeToString(serializationStrategy, value) }

    // Blank or undecodable stored values map to null instead of failing the query.
    @TypeConverter
    fun decode(value: String?): ErrorEventDto? =
        if (value.isNullOrBlank()) {
            null
        } else {
            runCatching { json.decodeFromString(deserializationStrategy, value) }.getOrNull()
        }
}
