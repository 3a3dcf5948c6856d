package unnamed

import app.quabeza.sdk.internal.domain.model.Coupon

data class DomainData(
    val checkoutConfig: CheckoutPageConfig?,
    val coupons: List<Coupon>,
)
