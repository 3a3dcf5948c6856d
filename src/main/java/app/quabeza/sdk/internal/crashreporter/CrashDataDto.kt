package app.quabeza.sdk.internal.crashreporter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data Transfer Object for crash reports.
 * Serialized with snake_case field names.
 */
@Serializable
internal data class CrashDataDto(
    @SerialName("crash_id")
    val crashId: String,

    @SerialName("timestamp")
    val timestamp: Long,

    @SerialName("sdk_version")
    val sdkVersion: String,

    @SerialName("app_version")
    val appVersion: String,

    @SerialName("device_id")
    val deviceId: String,

    @SerialName("thread_name")
    val threadName: String,

    @SerialName("exception_type")
    val exceptionType: String,

    @SerialName("exception_message")
    val exceptionMessage: String?,

    @SerialName("stack_trace")
    val stackTrace: String,

    @SerialName("session_id")
    val sessionId: String?,

    @SerialName("device_info")
    val deviceInfo: DeviceInfoDto
)
