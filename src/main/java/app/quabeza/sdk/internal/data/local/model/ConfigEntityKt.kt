/*
 * Converts between the DynamicConfig domain model and its stored ConfigEntity, copying most fields
 * as they are and holding the overrides map as a JSON string.
 */
package app.quabeza.sdk.internal.data.local.model

import app.quabeza.sdk.internal.data.local.DynamicConfig
import app.quabeza.sdk.internal.data.local.OverrideInfo
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * The overrides map is encoded with the default Json, so an empty map is stored as {}.
 */
internal fun DynamicConfig.toConfigEntity(): ConfigEntity {
  return ConfigEntity(
      id = id,
      lastUpdatedAt = lastUpdatedAt,
      createdAt = createdAt,
      cachingTtlSeconds = cachingTtlSeconds,
      name = name,
      privacyPolicyUrl = privacyPolicyUrl,
      overridesJson = Json.encodeToString(MapSerializer(String.serializer(), OverrideInfo.serializer()), overrides),
      apiConfig = apiConfig,
      analytics = analytics,
      pages = pages,
      errorsConfig = errorsConfig,
      featureConfig = featureConfig
  )
}

/**
 * Decoding overridesJson uses the default Json, so malformed JSON or unknown keys throw instead of
 * being skipped. A null privacy policy URL gets a fixed default address, and null pages become an
 * empty list.
 */
internal fun ConfigEntity.toDynamicConfig(): DynamicConfig {
  return DynamicConfig(
      id = id,
      lastUpdatedAt = lastUpdatedAt,
      createdAt = createdAt,
      cachingTtlSeconds = cachingTtlSeconds,
      name = name,
      overrides = Json.decodeFromString(MapSerializer(String.serializer(), OverrideInfo.serializer()), overridesJson),
      apiConfig = apiConfig,
      analytics = analytics,
      privacyPolicyUrl = privacyPolicyUrl ?: "https://www.quabeza.app/privacy-policy/",
      pages = pages ?: listOf(),
      errorsConfig = errorsConfig,
      featureConfig = featureConfig
  )
}
