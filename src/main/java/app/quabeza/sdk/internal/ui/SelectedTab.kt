/*
 * Closed set of three tab choices, sealed so a when over them can be exhaustive.
 */
package app.quabeza.sdk.internal.ui

internal sealed class SelectedTab {
    object BestPrice : SelectedTab()
    object AlternativeProducts : SelectedTab()
    object Coupons : SelectedTab()
}
