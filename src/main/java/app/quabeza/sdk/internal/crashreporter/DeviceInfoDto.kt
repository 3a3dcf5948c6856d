/*
 * Serializable device description in which osVersion and sdkInt are written and read under
 * snake_case JSON keys.
 */
package app.quabeza.sdk.internal.crashreporter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceInfoDto(
    val manufacturer: String,
    val model: String,
    @SerialName("os_version")
    val osVersion: String,
    @SerialName("android_sdk_int")
    val sdkInt: Int
)
