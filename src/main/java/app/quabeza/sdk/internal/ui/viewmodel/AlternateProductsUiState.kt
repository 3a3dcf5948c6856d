/*
 * Immutable screen state holding the alternate product rows, which default to an empty list.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import app.quabeza.sdk.internal.ui.compose.AlternateProductUiState

data class AlternateProductsUiState(
    val alternateProducts: List<AlternateProductUiState> = emptyList(),
)
