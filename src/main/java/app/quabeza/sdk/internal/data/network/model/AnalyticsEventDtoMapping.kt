/*
 * Turns a domain AnalyticsEvent into its wire DTO, copying id, name, category wire name and
 * timestamp, and building a payload from the event's entries plus identity and device fields.
 */
package app.quabeza.sdk.internal.data.network.model

import app.quabeza.sdk.internal.analytics.AnalyticsEvent
import java.time.ZoneId

internal fun AnalyticsEvent.toAnalyticsEventDto(
    campaignId: String?,
    source: String,
    userId: String,
    advertisingId: String,
    appVersion: String
): AnalyticsEventDto = AnalyticsEventDto(
    eventId = id,
    eventType = name,
    eventCategory = category.wireName,
    userTimestamp = timestamp,
    source = source,
    payload = buildMap {
        // Event entries go in first, so any key put below replaces an event value with the same
        // key.
        putAll(payload)
        // Null or empty ids are left out rather than sent blank.
        if (!campaignId.isNullOrEmpty()) {
            put("campaign_id", campaignId)
        }
        if (userId.isNotEmpty()) {
            put("es", userId)
        }
        if (advertisingId.isNotEmpty()) {
            put("ec", advertisingId)
        }
        // Read at each mapping, so a zone change on the device shows in later events.
        put("timezone", ZoneId.systemDefault().id)
        put("production", true)
        put("app_version", appVersion)
        put("sdk_version", "2.0.0-beta02")
        put("platform", "android")
    }
)
