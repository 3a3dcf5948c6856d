/*
 * Builds and sends auto-apply analytics events for the checkout state-machine nodes. Each
 * node-specific extension calls logEvent with an event name and a lambda. logEvent creates an
 * AUTO_APPLY builder, sets the name, lets the lambda fill params, then builds and tracks the
 * event. The lambdas read values from the node's inventory through the put helpers, which leave a
 * param out when the inventory or its entry is missing. Every param value is stored as a string.
 */
package app.quabeza.sdk.internal.domain.machine.states.analytics

import app.quabeza.sdk.internal.analytics.Analytics
import app.quabeza.sdk.internal.analytics.AnalyticsEvent
import app.quabeza.sdk.internal.analytics.AnalyticsName
import app.quabeza.sdk.internal.domain.machine.states.GetCartInitialTotalNode
import app.quabeza.sdk.internal.domain.machine.states.NewTotalVerifierNode
import app.quabeza.sdk.internal.domain.machine.states.ShowAutoApplyAskNode
import app.quabeza.sdk.internal.domain.machine.states.ShowAutoApplyProgressNode
import app.quabeza.sdk.internal.domain.machine.states.ShowNoSavingsFoundNode
import app.quabeza.sdk.internal.domain.machine.states.ShowSavedMessageNode
import app.quabeza.sdk.internal.domain.machine.states.ShowStopProgressNode
import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType
import app.quabeza.sdk.internal.domain.machine.states.TreeNode
import app.quabeza.sdk.internal.domain.model.Coupon
import unnamed.CheckoutPageConfig

/**
 * Adds brand_domain only when the inventory exists, holds a CHECKOUT_CONFIG entry and that config
 * has a non-null brandDomain; the elvis return on the assignment exits before anything is written.
 */
internal fun putBrandDomain(node: TreeNode, builder: AnalyticsEvent.Builder) {
    val config = node.inventory
        ?.get(TreeInventoryType.CHECKOUT_CONFIG) as CheckoutPageConfig?
        ?: return
    builder.params["brand_domain"] = config.brandDomain ?: return
}

internal fun putBrandName(node: TreeNode, builder: AnalyticsEvent.Builder) {
    val config = node.inventory
        ?.get(TreeInventoryType.CHECKOUT_CONFIG) as CheckoutPageConfig?
        ?: return
    // Unlike putBrandDomain, brandName is written without its own null check.
    builder.params["brand_name"] = config.brandName
}

internal fun putCouponsAvailable(node: TreeNode, builder: AnalyticsEvent.Builder) {
    val coupons = node.inventory
        ?.get(TreeInventoryType.COUPON_LIST) as List<*>?
        ?: return
    // Reports the size of the whole coupon list, not how many were tried; for example, a list of 5
    // coupons gives "5".
    builder.params["coupons_available"] = coupons.size.toString()
}

internal fun putCurrency(node: TreeNode, builder: AnalyticsEvent.Builder) {
    val currency = node.inventory
        ?.get(TreeInventoryType.CURRENCY_SYMBOL) as String?
        ?: return
    builder.params["currency"] = currency
}

/**
 * Event name and params are set on the builder before build(), so the lambda can override nothing
 * set after it; tracking happens once per call.
 */
internal fun logEvent(eventName: String, fillParams: (AnalyticsEvent.Builder) -> Unit) {
    Analytics.track(AnalyticsEvent.Builder(AnalyticsName.EventCategory.AUTO_APPLY).apply {
        this.eventName = eventName
        fillParams(this)
    }.build())
}

// ─── Interactive step logging for FSM nodes ──────────────────────────────────

internal fun GetCartInitialTotalNode.logCheckoutLoaded(cartTotal: Double) {
    logEvent("checkout_loaded") { b ->
        putBrandDomain(this, b)
        b.params["cart_value"] = cartTotal.toString()
    }
}

internal fun ShowAutoApplyAskNode.logTryLater() {
    logEvent("try_later") { b -> putBrandDomain(this, b) }
}

internal fun ShowAutoApplyAskNode.logStart() {
    logEvent("start") { b ->
        putBrandDomain(this, b)
        putCouponsAvailable(this, b)
    }
}

internal fun ShowAutoApplyAskNode.logShowStart() {
    logEvent("show_start") { b ->
        putBrandDomain(this, b)
        putCouponsAvailable(this, b)
    }
}

internal fun NewTotalVerifierNode.logCodeTriedSuccess(oldTotal: Double, newTotal: Double) {
    logEvent("code_tried_success") { b ->
        putBrandName(this, b)
        // The coupon code is looked up by the index currently being verified; the code param is
        // added only when the index, the list, the coupon at that index and its code are all
        // non-null.
        val idx = (inventory?.get(TreeInventoryType.COUPON_INDEX_BEING_VERIFIED) as Int?)
        if (idx != null) {
            val coupon = ((inventory?.get(TreeInventoryType.COUPON_LIST) as List<*>?)
                ?.get(idx) as Coupon?)
            coupon?.code?.let { b.params["code"] = it }
        }
        // Savings is the drop in total from this code, e.g. oldTotal 100.0 and newTotal 85.0 give
        // "15.0", while cart_value reports the new total.
        b.params["savings"] = "${oldTotal - newTotal}"
        b.params["cart_value"] = newTotal.toString()
        putCurrency(this, b)
    }
}

internal fun NewTotalVerifierNode.logCodeTriedFailure(oldTotal: Double) {
    logEvent("code_tried_failure") { b ->
        putBrandName(this, b)
        val idx = (inventory?.get(TreeInventoryType.COUPON_INDEX_BEING_VERIFIED) as Int?)
        if (idx != null) {
            val coupon = ((inventory?.get(TreeInventoryType.COUPON_LIST) as List<*>?)
                ?.get(idx) as Coupon?)
            coupon?.code?.let { b.params["code"] = it }
        }
        // A failed code always reports zero savings and the unchanged old total as the cart value.
        b.params["savings"] = "0.0"
        b.params["cart_value"] = oldTotal.toString()
        putCurrency(this, b)
    }
}

internal fun ShowAutoApplyProgressNode.logCancelApplying() {
    logEvent("cancel_applying") { b ->
        putBrandName(this, b)
        putCouponsAvailable(this, b)
        (inventory?.get(TreeInventoryType.COUPON_INDEX_BEING_VERIFIED) as Int?)?.let {
            // The stored index is zero-based, so one is added to give a count; index 2 means "3"
            // coupons tried.
            b.params["coupons_tried"] = (it + 1).toString()
        }
    }
}

internal fun ShowStopProgressNode.logStopAndApplySavings() {
    logEvent("stop_and_apply_savings") { b ->
        putBrandName(this, b)
        (inventory?.get(TreeInventoryType.COUPON_INDEX_BEING_VERIFIED) as Int?)?.let {
            b.params["coupons_tried"] = (it + 1).toString()
        }
        putCouponsAvailable(this, b)
    }
}

internal fun ShowStopProgressNode.logKeepSearching() {
    logEvent("keep_searching") { b -> putBrandDomain(this, b) }
}

internal fun ShowStopProgressNode.logApplySavingsGoToCart() {
    logEvent("apply_savings_go_to_cart") { b -> putBrandDomain(this, b) }
}

internal fun ShowSavedMessageNode.logContinueToCheckoutFinish() {
    logEvent("continue_to_checkout_finish") { b -> putBrandName(this, b) }
}

internal fun ShowNoSavingsFoundNode.logFinishedNoDiscount() {
    logEvent("finished_no_discount") { b -> putBrandName(this, b) }
}

internal fun ShowNoSavingsFoundNode.logContinueToCheckoutNoDiscount() {
    logEvent("continue_to_checkout_no_discount") { b -> putBrandName(this, b) }
}

/**
 * Declared on TreeNode rather than a specific node, so any node in the tree can report the end of
 * the run.
 */
internal fun TreeNode.logAutoApplyFinished(
    initialTotal: Double,
    finalTotal: Double
) {
    logEvent("finished") { b ->
        putBrandName(this, b)
        // Savings is the whole-run drop from the initial total, e.g. 50.0 to 40.0 gives "10.0";
        // note the final total goes under cart_total, not cart_value as in the per-code events.
        b.params["savings"] = "${initialTotal - finalTotal}"
        b.params["cart_total"] = finalTotal.toString()
        putCurrency(this, b)
    }
}
