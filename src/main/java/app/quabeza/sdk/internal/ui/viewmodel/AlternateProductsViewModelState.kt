/*
 * Raw search results plus the hosts found to have coupons, before they are mapped into UI rows.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import app.quabeza.sdk.internal.data.network.model.ProductSearchResponseDto

internal data class AlternateProductsViewModelState(
    val alternateProducts: List<ProductSearchResponseDto>,
    val domainsWithCoupons: List<String>,
)
