/*
 * Maps stored coupons to the Coupon domain model. The brand image URL is supplied by the caller
 * because neither entity carries it.
 */
package app.quabeza.sdk.internal.data.local.model

import app.quabeza.sdk.internal.domain.model.Coupon

/**
 * lastRedeemed is the interaction's redeemedAt, or null when the coupon has no interaction.
 */
internal fun CouponWithInteractionEntity.toCouponWithInteraction(brandImageUrl: String): Coupon {
  return Coupon(
    id = this.coupon.id,
    discountCode = this.coupon.discountCode,
    validFrom = this.coupon.validFrom,
    validUntil = this.coupon.validUntil,
    title = this.coupon.title,
    description = this.coupon.description,
    termsAndConditions = this.coupon.termsAndConditions,
    lastRedeemed = this.interaction?.redeemedAt,
    isExclusive = this.coupon.isExclusive,
    brandImageUrl = brandImageUrl,
    categories = this.coupon.categoryIds.toList()
  )
}

/**
 * Without interaction data the coupon is always returned as never redeemed, and categoryIds is
 * converted to a List.
 */
internal fun CouponEntity.toCoupon(brandImageUrl: String): Coupon {
  return Coupon(
    id = this.id,
    discountCode = this.discountCode,
    validFrom = this.validFrom,
    validUntil = this.validUntil,
    title = this.title,
    description = this.description,
    termsAndConditions = this.termsAndConditions,
    lastRedeemed = null,
    isExclusive = this.isExclusive,
    brandImageUrl = brandImageUrl,
    categories = this.categoryIds.toList()
  )
}
