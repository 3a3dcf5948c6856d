/*
 * Describes one analytics event as a serializable record: a name, a category, an ISO 8601
 * timestamp, a payload of arbitrary values handled by AnySerializer, and an id. The nested Builder
 * collects a name and payload for a fixed category.
 */
package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.analytics.AnalyticsName.EventCategory
import app.quabeza.sdk.internal.data.network.model.ISO8601TimestampSerializer
import app.quabeza.sdk.internal.utils.AnySerializer

import java.time.OffsetDateTime
import java.util.UUID

import kotlinx.serialization.Serializable

/**
 * Each instance built without an explicit id gets a fresh random UUID, so events with equal fields
 * still differ by id.
 */
@Serializable
class AnalyticsEvent(
    val name: String,
    val category: EventCategory,
    @Serializable(with = ISO8601TimestampSerializer::class)
    val timestamp: OffsetDateTime,
    val payload: Map<String, @Serializable(with = AnySerializer::class) Any>,
    val id: String = UUID.randomUUID().toString(),
) {
    /**
     * Строитель событий.
     */
    class Builder(val eventCategory: EventCategory) {
        /**
         * Наименование события внутри конкретной категории.
         */
        var name = ""

        /**
         * Время создания события.
         */
        val timestamp: OffsetDateTime = OffsetDateTime.now()

        /**
         * Полезная нагрузка события.
         */
        val payload = LinkedHashMap<String, Any>()
    }
}
