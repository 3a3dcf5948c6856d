/*
 * Request body wrapping a batch of error events for serialized upload.
 */
package app.quabeza.sdk.internal.crashreporter

import kotlinx.serialization.Serializable

@Serializable
internal data class ErrorsUploadDto(
    val errors: List<ErrorEventDto>
)
