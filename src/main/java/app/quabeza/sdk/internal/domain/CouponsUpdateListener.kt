/*
 * Callback that receives a list of coupons whose element type is left unspecified.
 */
package app.quabeza.sdk.internal.domain

public interface CouponsUpdateListener {
    public fun onCouponsUpdated(coupons: List<*>)
}
