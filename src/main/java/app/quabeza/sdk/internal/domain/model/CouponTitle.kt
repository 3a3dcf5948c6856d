/*
 * Derives a short coupon label from the coupon's description text.
 */
package app.quabeza.sdk.internal.domain.model

internal object CouponTitle {

    fun Coupon.extractTitle(): String? {
        // A percentage is checked before free shipping: "Save 20% now" gives "20%", and a "%" with
        // no digit before it gives null.
        return if (description.contains("%")) {
            Regex("""\d+%""").find(description)?.value
        } else if (description.contains("free shipping", ignoreCase = true)) {
            "Free Shipping"
        } else {
            null
        }
    }

}
