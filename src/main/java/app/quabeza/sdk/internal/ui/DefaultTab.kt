/*
 * The three tab choices: coupons, best price and alternative products.
 */
package app.quabeza.sdk.internal.ui

enum class DefaultTab {
    COUPONS,
    BEST_PRICE,
    ALTERNATIVE_PRODUCTS
}
