/*
 * Immutable screen state: price rows in display order plus the coupon code just copied.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import app.quabeza.sdk.internal.ui.compose.BestPriceUiState

data class BestPriceContentUiState (
    val bestPrices: List<BestPriceUiState> = emptyList(),
    val copiedCode: String? = null
)
