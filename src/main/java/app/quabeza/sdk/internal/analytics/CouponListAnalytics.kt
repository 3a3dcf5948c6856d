package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.domain.machine.states.TreeNode

internal fun TreeNode.logCouponListShowEvent() {
    logCouponListEvent("show") {
        addBrandDomain(it)
        addCouponsAvailable(it)
    }
}

internal fun TreeNode.logCouponListDismissEvent() {
    logCouponListEvent("try_later") {
        addBrandDomain(it)
        addCouponsAvailable(it)
    }
}

internal fun TreeNode.logCouponListCopyCodeEvent(code: String) {
    logCouponListEvent("copy_code") {
        addBrandDomain(it)
        addCouponsAvailable(it)
        addCode(it, code)
    }
}

// Builds a coupon list event of the given type, lets the caller fill it in and logs it.
private fun logCouponListEvent(eventType: String, builder: (AnalyticsEvent.Builder) -> Unit) {
    val event = AnalyticsEvent.Builder(AnalyticsName.EventCategory.CouponList)
    event.name = eventType
    // The caller's additions run after the event type is set and before logging, so they can add
    // keys but are logged in the same call.
    builder(event)
    Analytics.trackEvent(event, true)
}
