/*
 * Returns an AlternateProductsViewModel for the given search whatever class is requested, so
 * callers must request that type.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.quabeza.sdk.internal.domain.model.ProductSearch

internal class AlternateProductsViewModelFactory(
    private val productSearch: ProductSearch?,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AlternateProductsViewModel(productSearch) as T
    }
}
