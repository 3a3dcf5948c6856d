/*
 * Pushes new popup data into a TryingCouponsView: it refreshes the savings label from the total
 * and currency symbol, then hands the data on for the progress update.
 */
package app.quabeza.sdk.internal.ui

import app.quabeza.sdk.internal.ui.viewmodel.CurrencyUtils
import kotlinx.coroutines.flow.update

/**
 * Update action for handling TryingCouponsView data updates
 */
internal class TryingCouponsUpdateAction(
    private val view: TryingCouponsView
) : (PopupViewData) -> Unit {

    override fun invoke(viewData: PopupViewData) {
        // These are hard casts. Absent keys give null, but a total stored as another numeric type,
        // such as Int, throws ClassCastException.
        val amount = viewData.values[PopupViewData.PopupViewDataType.TOTAL_SAVINGS] as Double?
        val currencySymbol =
            viewData.values[PopupViewData.PopupViewDataType.CURRENCY_SYMBOL] as String?

        val labelState = view.label

        // Without an amount the label keeps its old text, and the progress is still updated.
        if (amount != null) {
            labelState.update {
                if (currencySymbol != null) {
                    with(CurrencyUtils) { amount.toString().formatPrice(currencySymbol) }
                } else {
                    amount.toString()
                }
            }
        }

        view.updateProgress(viewData)
    }
}
