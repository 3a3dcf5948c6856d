package app.quabeza.sdk.internal.crashreporter

import kotlinx.serialization.Serializable

/**
 * SDK context information
 */
@Serializable(with = ErrorContextDtoSerializer::class)
data class ErrorContextDto(
    val threadName: String?,
    val timezone: String,
    val locale: String,
    val sessionId: String?,
    val customData: Map<String, String>?
)
