/*
 * Immutable display model for one alternate product; only brandImageUrl may be null.
 */
package app.quabeza.sdk.internal.ui.compose

data class AlternateProductUiState(
    val id: String,
    val productName: String,
    val price: String,
    val productImageUrl: String,
    val brandName: String,
    val brandImageUrl: String?,
    val productUrl: String,
    val hasExtraSavings: Boolean
)
