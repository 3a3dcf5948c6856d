/*
 * Lets Room store FeatureConfig as JSON text through a pair of type converters.
 */
package app.quabeza.sdk.internal.data.local.model

import androidx.room.TypeConverter
import app.quabeza.sdk.internal.data.local.FeatureConfig
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

internal object FeatureConfigConverters {
  /**
   * Unknown keys are ignored, so JSON carrying extra fields still decodes.
   */
  private val json = Json {
    ignoreUnknownKeys = true
  }

  private val serializationStrategy: SerializationStrategy<FeatureConfig> = FeatureConfig.serializer()

  private val deserializationStrategy: DeserializationStrategy<FeatureConfig> = FeatureConfig.serializer()

  @TypeConverter
  fun serialize(value: FeatureConfig?): String? =
    value?.let { json.encodeToString(serializationStrategy, it) }

  /**
   * Null or blank text and any decoding failure all return null, so a corrupt stored value reads
   * as absent instead of throwing.
   */
  @TypeConverter
  fun deserialize(value: String?): FeatureConfig? =
    value?.takeIf(String::isNotBlank)
      ?.let { runCatching { json.decodeFromString(deserializationStrategy, it) }.getOrNull() }
}
