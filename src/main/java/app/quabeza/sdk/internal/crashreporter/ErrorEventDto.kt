/*
 * Defines the serializable payload of an error event, mapping its multiword properties to
 * snake_case JSON keys; ErrorEventEntity embeds it and ErrorEventTypeConverter turns it into
 * stored text.
 */
package app.quabeza.sdk.internal.crashreporter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only platform and sdkVersion have defaults; message and stackTrace may be null, and every other
 * field must be given.
 */
@Serializable
internal data class ErrorEventDto(
    @SerialName("error_id")
    val errorId: String,

    @SerialName("installation_id")
    val installationId: String,

    val type: String,
    val severity: String,
    val message: String?,

    @SerialName("stack_trace")
    val stackTrace: String?,

    @SerialName("user_timestamp")
    val userTimestamp: String,

    val source: String,

    @SerialName("platform")
    val platform: String = "android",

    @SerialName("sdk_version")
    val sdkVersion: String = "2.1.1",

    @SerialName("app_version")
    val appVersion: String,

    val environment: String,

    @SerialName("device_info")
    val deviceInfo: DeviceInfoDto,

    val context: ErrorContextDto,
)
