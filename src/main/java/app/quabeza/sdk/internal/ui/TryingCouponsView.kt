package app.quabeza.sdk.internal.ui

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal class TryingCouponsView(context: Context) {
    val progress = MutableStateFlow(0f)
    val position = MutableStateFlow(0)
    val total = MutableStateFlow(0)
    val label = MutableStateFlow("")

    fun updateProgress(data: PopupViewData) {
        val coupons = data.values[PopupViewData.PopupViewDataType.COUPON_LIST] as List<*>? ?: emptyList<Any>()
        // The validated index is zero-based; -1 means no coupon is being validated yet
        val currentIndexToValidate = (data.values[PopupViewData.PopupViewDataType.CURRENT_COUPON_INDEX_BEING_VALIDATED] as Int? ?: -1) + 1
        // Zero-based index 1 of 4 coupons gives position 2 and progress 2/4 = 0.5. Before any
        // validation, -1 becomes 0; without coupons the progress stays 0.
        val newProgress = if (coupons.isEmpty()) 0f else currentIndexToValidate.toFloat() / coupons.size
        progress.update { newProgress }
        position.update { currentIndexToValidate }
        total.update { coupons.size }
    }
}
