/*
 * Request body that sends a batch of event DTOs under "events".
 */
package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsEventsDto(
    val events: List<AnalyticsEventDto>
)
