/*
 * Turns a product comparison into price rows for a best-price screen. The constructor inputs are
 * copied into a private MutableStateFlow once, in init. uiState maps every change of that flow
 * into display rows, filters and sorts them, and shares the result eagerly in viewModelScope.
 * onCouponClick is the only other writer: it sets the copied code and later clears it, and that
 * code passes straight through to the UI state.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.ui.ProductInfo
import app.quabeza.sdk.internal.ui.compose.BestPriceUiState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

internal class BestPriceViewModel(
    private val currentUrl: String,
    private val productComparison: ProductComparison?,
    private val productInfo: ProductInfo?,
    private val coupons: List<*>,
) : ViewModel() {

    /**
     * Starts empty, so uiState has no rows until init fills it; with a null productComparison it
     * stays empty.
     */
    private val state = MutableStateFlow(
        BestPriceViewModelState(
            currentUrl = "",
            productInfo = null,
            priceAnalysis = null,
            productOffers = emptyList(),
            coupons = emptyList<Any>(),
            copiedCode = null
        )
    )

    val uiState: StateFlow<BestPriceContentUiState> = state.map { currentState ->

        val uiOffers = currentState.productOffers.map { offer ->

            // Construct proper logo URL with HTTPS
            val logoUri = offer.url?.let { Uri.parse(it) }

            // The sale price wins over the regular price when both are present
            val price = offer.currentPrice ?: offer.originalPrice

            BestPriceUiState(
                id = offer.id,
                isBestPrice = offer.isLowestPrice == true,
                isCurrentSite = offer.isReferenceProduct == true,
                rawPrice = price?.amount ?: "",
                price = when {
                    // Both amount and currency are needed to format; otherwise price is blank even
                    // though rawPrice may still hold the amount.
                    price?.amount != null && price.currency != null -> {
                        with(CurrencyUtils) { price.amount.formatPrice(price.currency) }
                    }

                    else -> ""
                },
                navigationUrl = offer.redirectUrl ?: offer.url ?: "",
                brandName = offer.merchant?.name ?: "",
                brandImageUrl = logoUri?.authority?.let { "https://logos.example/" + it }
                    ?: "",
                hasExtraSavings = false,
                isAutoApplyAvailable = false,
                extraSavings = emptyList(),
            )
        }

        // Rows without a raw amount are dropped and the rest are sorted by numeric value, lowest
        // first; amounts that don't parse as numbers sort ahead of all others.
        val filteredOffers = uiOffers
            .filter { it.rawPrice.isNotEmpty() }
            .sortedBy { it.rawPrice.toDoubleOrNull() }

        val mutableList = filteredOffers.toMutableList()
        val current = uiOffers.find { it.isCurrentSite }
        // A current-site row that isn't the lowest is pinned to second place, so sorted [A 10, B
        // 12, C 15 current] becomes [A, C, B].
        if (current != null && !current.isBestPrice) {
            if (mutableList.size > 1) {
                mutableList.remove(current)
                mutableList.add(1, current)
            }
        }

        BestPriceContentUiState(
            bestPrices = mutableList,
            copiedCode = currentState.copiedCode
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        BestPriceContentUiState()
    )

    init {
        viewModelScope.launch {
            productComparison?.let { comparison ->
                state.update {
                    it.copy(
                        currentUrl = currentUrl,
                        productInfo = productInfo,
                        priceAnalysis = comparison.priceAnalysis,
                        productOffers = comparison.productOffers,
                        coupons = coupons
                    )
                }
            }
        }
    }

    /**
     * Marks the code as copied for one second, then clears it.
     */
    fun onCouponClick(couponCode: String) {
        state.update { it.copy(copiedCode = couponCode) }
        viewModelScope.launch {
            delay(1.seconds)
            state.update { it.copy(copiedCode = null) }
        }
    }
}
