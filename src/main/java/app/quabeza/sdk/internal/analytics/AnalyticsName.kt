/*
 * Lists the fixed event categories, each paired with the wireName string that stands for it
 * outside the code.
 */
package app.quabeza.sdk.internal.analytics

import kotlinx.serialization.Serializable

object AnalyticsName {

    /**
     * Being sealed, EventCategory is closed to these nine objects, so a when over it needs no else
     * branch.
     */
    @Serializable
    sealed class EventCategory(val wireName: String) {
        object Onboarding : EventCategory("onboardingv4")
        object Sdk : EventCategory("sdk")
        object Install : EventCategory("install")
        object AutoApply : EventCategory("auto_apply")
        object Fab : EventCategory("fab")
        object CouponList : EventCategory("coupon_list")
        object Alternatives : EventCategory("alternatives")
        object Comparison : EventCategory("comparison")
        object ShoppingAnalytics : EventCategory("shopping_analytics")
    }
}
