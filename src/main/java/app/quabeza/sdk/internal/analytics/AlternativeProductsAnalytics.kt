/*
 * Builds and sends a product_click event in the Alternatives category for a TreeNode, recording
 * whether comparison data with alternatives is present.
 */
package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType
import app.quabeza.sdk.internal.domain.machine.states.TreeNode
import app.quabeza.sdk.internal.domain.model.ProductComparison

object AlternativeProductsAnalytics {
    fun TreeNode.trackAlternatives() {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Alternatives)
        builder.name("product_click")
        withData(builder)
        setHasData(builder)
        // This is false when there is no inventory, no comparison entry, or a null or empty
        // alternatives list; a stored value of another type throws on the cast.
        val hasProductComparison = (inventory()?.get(TreeInventoryType.PRODUCT_COMPARE_DATA) as ProductComparison?)?.altDataComparison?.isNotEmpty() ?: false
        builder.add(name = "product_comparison_available", hasProductComparison)

        Analytics.track(builder)
    }
}
