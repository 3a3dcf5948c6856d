/*
 * Extension helpers that copy values held by a TreeNode's machine state into an analytics event
 * builder's payload. The readers look up an entry in machine.stateValues by a TreeInventoryType
 * key, cast it, and return without writing when the machine, the entry or a nested field is null,
 * so a missing value drops the key instead of storing null. addCode and addProductId just write
 * the value the caller passes.
 */
package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType
import app.quabeza.sdk.internal.domain.machine.states.TreeNode
import app.quabeza.sdk.internal.ui.PageInfoResult
import unnamed.CheckoutPageConfig

internal fun TreeNode.addCouponsAvailable(builder: AnalyticsEvent.Builder) {
    val couponList = machine
        ?.stateValues
        ?.get(TreeInventoryType.COUPON_LIST) as List<*>?
        ?: return

    // An empty list still writes the key, with 0.
    builder.payload["coupons_available"] = couponList.size
}

internal fun TreeNode.addBrandDomain(builder: AnalyticsEvent.Builder) {
    val config = machine
        ?.stateValues
        ?.get(TreeInventoryType.CHECKOUT_CONFIG) as CheckoutPageConfig?
        ?: return

    val domain = config.brandDomain ?: return

    builder.payload["brand_domain"] = domain
}

internal fun TreeNode.addCode(builder: AnalyticsEvent.Builder, code: String) {
    builder.payload["code"] = code
}

internal fun TreeNode.addProductName(builder: AnalyticsEvent.Builder) {
    val pageInfo = machine
        ?.stateValues
        ?.get(TreeInventoryType.PAGE_INFO) as PageInfoResult?
        ?: return

    // Names are cut to at most 50 characters, so a 60-character name sends only its first 50.
    val name = pageInfo.productInfo?.name?.take(50) ?: return
    builder.payload["product_name"] = name
}

internal fun TreeNode.addProductBarcode(builder: AnalyticsEvent.Builder) {
    val pageInfo = machine
        ?.stateValues
        ?.get(TreeInventoryType.PAGE_INFO) as PageInfoResult?
        ?: return

    val barcode = pageInfo.productInfo?.barcode ?: return
    builder.payload["product_barcode"] = barcode
}

internal fun TreeNode.addProductId(builder: AnalyticsEvent.Builder, productId: String) {
    builder.payload["product_id"] = productId
}
