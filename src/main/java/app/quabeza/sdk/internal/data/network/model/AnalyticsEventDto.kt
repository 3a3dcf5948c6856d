/*
 * Wire form of one analytics event for JSON: snake_case keys, the timestamp written through
 * ISO8601TimestampSerializer, and payload values of any type written through AnySerializer.
 */
package app.quabeza.sdk.internal.data.network.model

import app.quabeza.sdk.internal.utils.AnySerializer
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsEventDto(

    @SerialName("event_id") val eventId: String = UUID.randomUUID().toString(),

    @SerialName("event_type") val eventType: String,

    @SerialName("event_category") val eventCategory: String,

    @Serializable(with = ISO8601TimestampSerializer::class)
    @SerialName("user_timestamp") val userTimestamp: OffsetDateTime,

    @SerialName("source") val source: String,

    @SerialName("payload") val payload: Map<String, @Serializable(with = AnySerializer::class) Any>
)
