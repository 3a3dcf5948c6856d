/*
 * Builds a BestPriceViewModel from the values passed in, so ViewModelProvider can create it with
 * constructor arguments; create ignores modelClass and casts the result to the requested type.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.ui.ProductInfo

internal class BestPriceViewModelFactory(
    private val currentUrl: String,
    private val productComparison: ProductComparison?,
    private val productInfo: ProductInfo?,
    private val coupons: List<*>
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BestPriceViewModel(currentUrl, productComparison, productInfo, coupons) as T
    }
}
