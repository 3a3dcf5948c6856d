/*
 * Pairs a domain's merged checkout settings with its coupons.
 */
package unnamed

import app.quabeza.sdk.internal.domain.model.Coupon

internal data class DomainData(
    val checkoutConfig: CheckoutPageConfig?,
    val coupons: List<Coupon>,
)
