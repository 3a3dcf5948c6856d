/*
 * Turns an optional product search into display rows for alternate products. On creation, a
 * coroutine takes the host of each result URL, keeps the hosts for which the coupons repository
 * returns coupons, and then writes the results and those hosts into one private state flow.
 * uiState maps each state value into formatted rows, so it starts empty and fills in once the
 * lookup finishes.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.domain.CouponsRepo
import app.quabeza.sdk.internal.domain.model.ProductSearch
import app.quabeza.sdk.internal.ui.compose.AlternateProductUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class AlternateProductsViewModel(
    private val productSearch: ProductSearch?,
) : ViewModel() {
    /**
     * Resolved on first use, which happens inside the init coroutine rather than at construction.
     */
    private val couponsRepo: CouponsRepo by lazy {
        Deps.repo.value
    }

    private val state: MutableStateFlow<AlternateProductsViewModelState> =
        MutableStateFlow(
            AlternateProductsViewModelState(
                alternateProducts = listOf(),
                domainsWithCoupons = listOf(),
            ),
        )

    /**
     * Collected eagerly in viewModelScope, so the mapping runs even with no collectors and the
     * current rows are always ready to read.
     */
    val uiState: StateFlow<AlternateProductsUiState> =
        state
            .map { node ->
                AlternateProductsUiState(
                    alternateProducts = node.alternateProducts.filter { it.title?.isNotEmpty() != false }.map {
                        val brandUrl = it.url
                        val uri = brandUrl?.let { Uri.parse(it) }
                        val brandName = it.brandName.orEmpty()
                        // hasExtraSavings is true only when the URL's host is among the coupon
                        // domains; a missing URL or host gives false. productUrl prefers
                        // redirectUrl over url.
                        AlternateProductUiState(
                            id = it.id,
                            productName = it.title.orEmpty(),
                            price = it.currentPrice?.let {
                                // Price text needs both amount and currency; if either is missing,
                                // or currentPrice is null, the price is an empty string.
                                val amount = it.amount
                                val currency = it.currency
                                if (amount != null && currency != null) {
                                    with(CurrencyUtils) { amount.formatPrice(currency) }
                                } else {
                                    ""
                                }
                            }.orEmpty(),
                            productImageUrl = it.imageUrl.orEmpty(),
                            brandName = brandName,
                            brandImageUrl = uri?.authority?.let { "https://logos.example/$it" }.orEmpty(),
                            hasExtraSavings = uri?.authority?.let { authority ->
                                authority in node.domainsWithCoupons
                            } == true,
                            productUrl = (it.redirectUrl ?: it.url).orEmpty(),
                        )
                    },
                )
            }.stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = AlternateProductsUiState(),
            )

    init {
        viewModelScope.launch {
            // With no search, state keeps its empty lists and uiState stays empty.
            productSearch ?: return@launch
            // Keep only the domains that have at least one coupon
            val domainsWithCoupons = productSearch.productSearchList.mapNotNull { it.url?.let { url -> Uri.parse(url).authority } }.filter { domain ->
                couponsRepo.getCouponsForDomain(domain).isNotEmpty()
            }

            // Both lists are set in one update, so the mapping never sees the new products paired
            // with stale coupon domains.
            state.update { prev ->
                prev.copy(
                    alternateProducts = productSearch.productSearchList,
                    domainsWithCoupons = domainsWithCoupons,
                )
            }
        }
    }
}
