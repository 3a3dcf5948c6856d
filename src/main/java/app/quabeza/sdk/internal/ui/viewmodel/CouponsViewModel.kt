/*
 * Holds the coupon sheet's screen state. In init, the constructor's coupons and auto-apply flag
 * are copied into a private state flow. Each change is mapped into uiState, which adds a discount
 * label and a copied flag to each coupon. A click records the clicked code as copied and clears it
 * one second later.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.quabeza.sdk.internal.domain.model.Coupon
import app.quabeza.sdk.internal.ui.compose.CouponUiState
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class CouponsViewModel(
    private val couponList: List<Coupon>,
    private val autoApply: Boolean,
) : ViewModel() {
    /**
     * Starts with blank brand fields and no coupons; init replaces these only when the constructor
     * list is non-empty.
     */
    private val mutableState = MutableStateFlow(
        CouponsViewModelState(
            brandName = "",
            brandImageUrl = "",
            isAutoApplyAvailable = false,
            copiedCode = null,
            couponList = emptyList(),
        ),
    )
    /**
     * Shared eagerly in viewModelScope, so the mapping runs from construction on, and readers see
     * the default CouponsUiState() only until the first mapped value arrives.
     */
    val uiState: StateFlow<CouponsUiState> = mutableState
        .map { viewModelState ->
            CouponsUiState(
                brandName = viewModelState.brandName,
                brandImageUrl = viewModelState.brandImageUrl,
                isAutoApplyAvailable = viewModelState.isAutoApplyAvailable,
                couponList = viewModelState.couponList.map { coupon ->
                    // Discount label: a percentage from the description, or "Free Shipping"
                    val percentRegex = "\\d+%".toRegex()
                    // The percent check comes first, so "10% off plus free shipping" yields "10%";
                    // a "%" with no digits before it, as in "% off", finds no match and ends as an
                    // empty title.
                    val discount = if (coupon.description.contains("%")) {
                        percentRegex.find(coupon.description)?.value
                    } else if (coupon.description.contains("free shipping", true)) {
                        "Free Shipping"
                    } else {
                        null
                    } ?: ""
                    // isCopied holds for every coupon whose code equals copiedCode, so coupons
                    // sharing a code are flagged together.
                    CouponUiState(
                        id = coupon.id,
                        title = discount ?: "",
                        description = coupon.description,
                        code = coupon.code,
                        isCopied = coupon.code == viewModelState.copiedCode,
                    )
                },
                copiedCode = viewModelState.copiedCode,
            )
        }.stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            initialValue = CouponsUiState(),
        )

    /**
     * Sets copiedCode at once so the mapped state flags matching coupons; the clear runs on
     * viewModelScope and is cancelled if the view model is cleared first.
     */
    fun onCouponClick(couponCode: String) {
        mutableState.update { viewModelState ->
            viewModelState.copy(
                copiedCode = couponCode,
            )
        }
        // Reset the copied state after a short delay
        viewModelScope.launch {
            delay(1.seconds)
            mutableState.update { it.copy(copiedCode = null) }
        }
    }

    init {
        // With an empty list the blank defaults stay, and isAutoApplyAvailable stays false
        // whatever autoApply is.
        if (couponList.isNotEmpty()) {
            // Takes the first brand name and the first non-null image URL, or "" if every coupon's
            // is null.
            val brandName = couponList.firstNotNullOf { it.brandDomain }
            // firstNotNullOf on the line above throws NoSuchElementException when no coupon has a
            // brandDomain, so a non-empty list needs at least one.
            val brandImageUrl = couponList.firstNotNullOfOrNull { it.brandImageUrl }.orEmpty()
            mutableState.update { viewModelState ->
                viewModelState.copy(
                    brandName = brandName,
                    brandImageUrl = brandImageUrl,
                    isAutoApplyAvailable = autoApply,
                    couponList = couponList,
                )
            }
        }
    }
}
