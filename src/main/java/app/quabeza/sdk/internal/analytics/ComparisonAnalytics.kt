/*
 * Logs the Comparison "go_to_product" event for the offer the user picked. Shared helpers add the
 * brand domain, product name and barcode. Private helpers add the lowest-price flag, the offer
 * price and the currency, reading PRODUCT_COMPARE_DATA and PAGE_INFO from the node's machine
 * state. Each helper leaves its key out when its data is absent. The result is sent through
 * Analytics.trackEvent.
 */
package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType
import app.quabeza.sdk.internal.domain.machine.states.TreeNode
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.ui.PageInfoResult

internal object ComparisonAnalytics {

    fun TreeNode.logGoToProductEvent(
        productId: String,
    ) {
        // Read before the builder is filled, then written last under "current_price" only when
        // non-null. The offer's own price goes under "price".
        val currentPrice = (machine?.stateValues?.get(TreeInventoryType.PAGE_INFO) as PageInfoResult?)
            ?.productInfo
            ?.price

        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Comparison)
        builder.name = "go_to_product"
        addBrandDomain(builder)
        addProductName(builder)
        addProductBarcode(builder)
        addIsAlreadyLowestPrice(builder)
        addOfferPrice(builder, productId)
        addCurrency(builder)
        if (currentPrice != null) {
            builder.payload["current_price"] = currentPrice
        }
        Analytics.trackEvent(builder, true)
    }

    /**
     * Missing comparison data or a null offer list leaves the key out entirely, while an empty
     * list still writes false.
     */
    private fun TreeNode.addIsAlreadyLowestPrice(builder: AnalyticsEvent.Builder) {
        val offers = (machine?.stateValues
            ?.get(TreeInventoryType.PRODUCT_COMPARE_DATA) as ProductComparison?)
            ?.productOffers ?: return

        // Nullable flags count only when exactly true, so an offer with a null isLowest or
        // isReferenceProduct never makes this true. An empty offer list gives false.
        val isAlreadyLowestPrice = offers.isNotEmpty() && offers.any { it.isLowestPrice == true && it.isReferenceProduct == true }

        builder.payload["is_already_lowest_price"] = isAlreadyLowestPrice
    }

    /**
     * productId is matched against offer ids, not page info, so the price is the chosen offer's,
     * not the page's.
     */
    private fun TreeNode.addOfferPrice(builder: AnalyticsEvent.Builder, productId: String) {
        // Uses the first offer whose id matches. With no match or no amount, "price" is left
        // out.
        val price = (machine?.stateValues
            ?.get(TreeInventoryType.PRODUCT_COMPARE_DATA) as ProductComparison?)
            ?.productOffers?.firstOrNull { it.id == productId }
            ?.currentPrice?.amount ?: return

       builder.payload["price"] = price
    }

    /**
     * The currency comes from the page's product info and is assumed to apply to the offer price
     * as well.
     */
    private fun TreeNode.addCurrency(builder: AnalyticsEvent.Builder) {
        val pageInfo = machine
            ?.stateValues
            ?.get(TreeInventoryType.PAGE_INFO) as PageInfoResult?
            ?: return

        val currency = pageInfo.productInfo?.currency ?: return
        builder.payload["currency"] = currency
    }
}
