package app.quabeza.sdk.internal.data.local.model

import app.quabeza.sdk.internal.ui.PageInfoResult
import java.net.URI
import java.time.LocalDateTime

/**
 * Normalizes a URL to its lower-cased host followed by its path, without a leading "www.".
 * e.g. "https://www.shop.example/deals" becomes "shop.example/deals"
 * A URL that cannot be parsed is returned unchanged.
 */
internal fun normalizeUrl(url: String): String {
  return try {
    val uri = URI(url)
    val host = uri.host?.lowercase() ?: uri.host
    "${host.orEmpty()}${uri.path}".removePrefix("www.")
  } catch (_: Exception) {
    url
  }
}

/**
 * Converts a ProductInfoEntity to a PageInfoResult.
 */
internal fun ProductInfoEntity.toPageInfoResult(): PageInfoResult {
  // canonicalUrl comes back in normalized form, not as originally received.
  return PageInfoResult(
    pageType = pageType,
    productInfo = productInfo,
    canonicalUrl = url
  )
}

/**
 * Converts a PageInfoResult to a ProductInfoEntity stamped with the current time.
 */
internal fun PageInfoResult.toProductInfoEntity(): ProductInfoEntity {
  return ProductInfoEntity(
    url = normalizeUrl(canonicalUrl ?: ""),
    pageType = pageType,
    productInfo = productInfo,
    cachedAt = LocalDateTime.now()
  )
}
