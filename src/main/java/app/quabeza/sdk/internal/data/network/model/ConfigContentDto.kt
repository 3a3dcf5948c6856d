/*
 * Serializable wrapper whose one field, a ConfigDto, sits under the JSON key "configuration".
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ConfigContentDto(
    @SerialName("configuration")
    val config: ConfigDto
)
