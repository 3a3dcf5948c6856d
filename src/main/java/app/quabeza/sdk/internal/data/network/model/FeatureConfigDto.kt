/*
 * Backend feature flags decoded with kotlinx.serialization; a missing
 * "alternatives_search_enabled" key decodes as true.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FeatureConfigDto(
  @SerialName("alternatives_search_enabled")
  val alternativesSearchEnabled: Boolean = true,
)
