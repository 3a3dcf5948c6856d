/*
 * Gives ViewModelProvider a CouponsViewModel built from one coupon list and auto-apply flag,
 * returning it for any requested modelClass through an unchecked cast.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.quabeza.sdk.internal.domain.model.Coupon

internal class CouponsViewModelFactory(private val couponList: List<Coupon>, private val autoApply: Boolean) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return CouponsViewModel(couponList, autoApply) as T
    }
}
