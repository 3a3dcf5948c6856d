package app.quabeza.sdk.internal.domain.model

import app.quabeza.sdk.internal.data.network.model.ProductSearchResponseDto

/**
 * The alternative products found for a page, in the order the backend returned them.
 */
internal data class ProductSearch (val productSearchList: List<ProductSearchResponseDto>)
