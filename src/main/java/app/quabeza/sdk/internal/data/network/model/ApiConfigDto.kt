/*
 * Remote config; a missing "disable_all" field decodes as false.
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiConfigDto(
    @SerialName("disable_all") val disableAll: Boolean = false
)
