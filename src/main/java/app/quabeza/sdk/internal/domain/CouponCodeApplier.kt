package app.quabeza.sdk.internal.domain

/**
 * Marker type with no members; it declares no methods.
 */
interface CouponCodeApplier
