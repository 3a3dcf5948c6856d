package app.quabeza.sdk.internal.domain

/**
 * Applies a coupon code by other means than the page's form, once the best code is known.
 */
interface CouponCodeApplier {
    fun applyCoupon(code: String)
}
