/*
 * Lets Room store ErrorsConfig as JSON text through a pair of type converters.
 */
package app.quabeza.sdk.internal.data.local.model

import androidx.room.TypeConverter
import app.quabeza.sdk.internal.data.local.ErrorsConfig
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

internal object ErrorsConfigConverters {
  /**
   * Unknown keys are ignored, so JSON with extra fields still decodes.
   */
  private val json = Json {
    ignoreUnknownKeys = true
  }

  private val serializationStrategy: SerializationStrategy<ErrorsConfig> = ErrorsConfig.serializer()

  private val deserializationStrategy: DeserializationStrategy<ErrorsConfig> = ErrorsConfig.serializer()

  @TypeConverter
  fun serialize(value: ErrorsConfig?): String? =
    value?.let { json.encodeToString(serializationStrategy, it) }

  /**
   * Null or blank text and any decoding failure all give null, so a corrupt value reads as absent
   * instead of throwing.
   */
  @TypeConverter
  fun deserialize(value: String?): ErrorsConfig? =
    value?.takeIf(String::isNotBlank)
      ?.let { runCatching { json.decodeFromString(deserializationStrategy, it) }.getOrNull() }
}
