/*
 * Builds the API form of an analytics event by copying its payload, adding campaign, user,
 * timezone and build fields, then wrapping it with the event's id, name, category and timestamp.
 */
@file:JvmName("AnalyticsEventDtoKt")

package app.quabeza.sdk.internal.data.network.model

import app.quabeza.sdk.internal.analytics.AnalyticsEvent
import java.time.ZoneId

/**
 * Converts an [AnalyticsEvent] to the API request DTO.
 */
internal fun AnalyticsEvent.toAnalyticsEventDto(
    campaignId: String?,
    source: String,
    userId: String,
    appVersion: String
): AnalyticsEventDto {
    // toMutableMap makes a new map, so the event's own payload stays unchanged; keys set below
    // overwrite any payload entries with the same names.
    val newPayload = payload.toMutableMap()
    // A null or empty campaign id leaves the key out rather than sending an empty value.
    if (!campaignId.isNullOrEmpty()) {
        newPayload["campaign_id"] = campaignId
    }

    if (userId.isNotEmpty()) {
        newPayload["es"] = userId
    }

    newPayload["ec"] = "00000000-0000-0000-0000-000000000000"
    // This is the device zone at conversion time, which may differ from the zone when the event
    // was recorded.
    newPayload["timezone"] = ZoneId.systemDefault().id
    newPayload["production"] = true

    newPayload["app_version"] = appVersion
    newPayload["sdk_version"] = "2.0.2"
    newPayload["platform"] = "android"

    return AnalyticsEventDto(
        eventId = this.id,
        eventType = this.name,
        eventCategory = this.category.value,
        userTimestamp = this.timestamp,
        source = source,
        payload = newPayload
    )
}
