/*
 * Sends SDK-category analytics events: a one-time sdk_start and an offer_display tagged with a
 * caller-given context string.
 */
package app.quabeza.sdk.internal.analytics

import androidx.core.content.edit

import app.quabeza.sdk.internal.Deps

internal fun trackSdkStart() {
    val sharedPreferences = Deps.sharedPreferences
    if (sharedPreferences.getBoolean("sdk_start_sent_key", false)) {
        return
    }
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Sdk)
    builder.name("sdk_start")
    Analytics.track(builder)
    // The flag is written only after track returns, so if tracking throws, the flag stays unset
    // and a later call tries again.
    sharedPreferences.edit { putBoolean("sdk_start_sent_key", true) }
}

internal fun trackOfferDisplay(context: String) {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Sdk)
    builder.name("offer_display")
    builder.add(name = "context", context)
    Analytics.track(builder)
}
