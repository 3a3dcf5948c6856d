/*
 * Each event helper here wraps one auto-apply step in a named analytics event and sends it through
 * logAutoApplyEvent. That function creates a builder in the AutoApply category, sets the event
 * name, lets the caller's block fill the payload, then hands the builder to Analytics.trackEvent.
 * The helpers are extensions on tree node types, so they can read shared values such as currency
 * from the node's machine stateValues. Every event gets the brand domain first; the other payload
 * keys depend on the step.
 */
package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.domain.machine.states.GetCartInitialTotalNode
import app.quabeza.sdk.internal.domain.machine.states.NewTotalVerifierNode
import app.quabeza.sdk.internal.domain.machine.states.ShowStopProgressNode
import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType
import app.quabeza.sdk.internal.domain.machine.states.TreeNode

/**
 * Every auto-apply event passes through here, and each one is sent with the same fixed true
 * argument to trackEvent.
 */
internal fun logAutoApplyEvent(
    eventName: String,
    block: (AnalyticsEvent.Builder) -> Unit
) {
    Analytics.trackEvent(
        AnalyticsEvent.Builder(AnalyticsName.EventCategory.AutoApply).apply {
            name = eventName
            // The block runs after the name is set, so a block that also assigns name would
            // replace eventName.
            block(this)
        },
        true
    )
}

internal fun GetCartInitialTotalNode.logCheckoutLoadedAnalytics(
    cartValue: Double
) {
    logAutoApplyEvent("checkout_loaded") {
        addBrandDomain(it)
        it.payload.put("cart_value", cartValue)
    }
}

internal fun TreeNode.logShowAutoApplyAskAnalytics() {
    logAutoApplyEvent("show_start") { builder ->
        addBrandDomain(builder)
        addCouponsAvailable(builder)
    }
}

internal fun NewTotalVerifierNode.logAutoApplyCodeTriedSuccessAnalytics(
    totalBefore: Double,
    cartValue: Double,
    couponCode: String?
) {
    logAutoApplyEvent("code_tried_success") { builder ->
        addBrandDomain(builder)
        // The code entry is added only for a non-null couponCode; the event is still logged
        // without it.
        if (couponCode != null) {
            addCode(builder, couponCode)
        }
        // The value is the drop from the earlier total, e.g. totalBefore 50.0 and cartValue 42.5
        // give 7.5. There is no clamp, so a higher new total yields a negative value.
        val savings = totalBefore - cartValue
        builder.payload.put("savings", savings)
        builder.payload.put("cart_value", cartValue)
        addCurrency(builder)
    }
}

internal fun NewTotalVerifierNode.logAutoApplyCodeTriedFailureAnalytics(
    cartValue: Double,
    couponCode: String?
) {
    logAutoApplyEvent("code_tried_failure") { builder ->
        addBrandDomain(builder)
        if (couponCode != null) {
            addCode(builder, couponCode)
        }
        // A failed code records savings as 0.0, so it carries the same savings and cart_value keys
        // as the success event.
        builder.payload.put("savings", 0.0)
        builder.payload.put("cart_value", cartValue)
        addCurrency(builder)
    }
}

internal fun TreeNode.logAutoApplyProgressCloseAnalytics() {
    logAutoApplyEvent("cancel_applying") { builder ->
        addBrandDomain(builder)
        addCouponsTried(builder)
        addCouponsAvailable(builder)
    }
}

internal fun ShowStopProgressNode.logAutoApplyProgressStopAndApplyAnalytics() {
    logAutoApplyEvent("stop_and_apply_savings") {
        addBrandDomain(it)
        addCouponsTried(it)
        addCouponsAvailable(it)
    }
}

internal fun TreeNode.logAutoApplyStopAndApplyKeepSearchingAnalytics() {
    logAutoApplyEvent("keep_searching") {
        addBrandDomain(it)
    }
}

internal fun TreeNode.logAutoApplyStopAndApplyGoToCartAnalytics(
    cartValue: Double,
    savings: Double,
    couponCode: String?
) {
    logAutoApplyEvent("apply_savings_go_to_cart") {
        addBrandDomain(it)
        it.payload.put("cart_value", cartValue)
        // Savings comes from the caller as is, unlike the success and finished events, which work
        // it out from two totals.
        it.payload.put("savings", savings)
        if (couponCode != null) {
            addCode(it, couponCode)
        }
        addCurrency(it)
    }
}

internal fun TreeNode.logAutoApplyFinishedWithSavingsAnalytics(
    initialTotal: Double,
    cartValue: Double
) {
    logAutoApplyEvent("finished") { builder ->
        addBrandDomain(builder)
        // As with code_tried_success, initialTotal 80.0 and cartValue 60.0 record savings of 20.0.
        val savings = initialTotal - cartValue
        builder.payload.put("savings", savings)
        builder.payload.put("cart_value", cartValue)
        addCurrency(builder)
    }
}

internal fun TreeNode.logAutoApplyFinishedContinueToCheckoutAnalytics() {
    logAutoApplyEvent("continue_to_checkout_finish") {
        addBrandDomain(it)
    }
}

internal fun TreeNode.logAutoApplyNoDiscountShowAnalytics(
    cartValue: Double
) {
    logAutoApplyEvent("finished_no_discount") {
        addBrandDomain(it)
        it.payload.put("cart_value", cartValue)
        // No discount was found, so savings is logged as a fixed 0.0 next to the unchanged cart
        // value.
        it.payload.put("savings", 0.0)
        addCurrency(it)
    }
}

internal fun TreeNode.logAutoApplyNoDiscountContinueToCheckoutAnalytics() {
    logAutoApplyEvent("continue_to_checkout_no_discount") {
        addBrandDomain(it)
    }
}

internal fun TreeNode.logAutoApplyErrorAnalytics(
    details: String
) {
    logAutoApplyEvent("error") {
        addBrandDomain(it)
        it.payload.put("details", details)
    }
}

/**
 * The currency is added only when the machine exists and holds a value under CURRENCY_SYMBOL;
 * otherwise the payload has no currency key. A stored value that is not a String makes the cast
 * throw ClassCastException.
 */
private fun TreeNode.addCurrency(
    builder: AnalyticsEvent.Builder
) {
    (machine
        ?.stateValues
        ?.get(TreeInventoryType.CURRENCY_SYMBOL) as String?)
        ?.let { builder.payload.put("currency", it) }
}

// The stored index is zero-based, so one more coupon than the index has been tried.
private fun TreeNode.addCouponsTried(
    builder: AnalyticsEvent.Builder
) {
    (machine
        ?.stateValues
        ?.get(TreeInventoryType.COUPON_INDEX_BEING_VERIFIED) as Int?)
        ?.let { builder.payload.put("coupons_tried", it + 1) }
}
