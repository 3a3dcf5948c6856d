/*
 * Serializable page result with a required page type, and product info and URL that default to
 * null.
 */
package app.quabeza.sdk.internal.ui

import kotlinx.serialization.Serializable

@Serializable
internal data class PageInfoResult (
    val pageType: String,
    val productInfo: ProductInfo? = null,
    val url: String? = null
)
