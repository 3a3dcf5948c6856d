/*
 * Sends a product_detected event in the shopping analytics category for a TreeNode, with node data
 * added by withData and setHasData.
 */
package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.domain.machine.states.TreeNode

internal object ShoppingAnalytics {
    fun TreeNode.trackProductDetected() {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.ShoppingAnalytics)
        builder.name("product_detected")
        withData(builder)
        setHasData(builder)
        Analytics.track(builder)
    }
}
