/*
 * Returns the cached page info for a product URL, looked up by its normalized form, only if it was
 * cached within the last day; a missing or older entry returns null.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.data.local.model.normalizeProductUrl
import app.quabeza.sdk.internal.data.local.model.toPageInfoResult
import app.quabeza.sdk.internal.ui.PageInfoResult
import app.quabeza.sdk.internal.utils.SLog

import java.time.LocalDateTime

internal suspend fun getCachedProductInfo(
    url: String,
    repo: QuabezaRepo,
): PageInfoResult? {
    val normalizedUrl = url.normalizeProductUrl()
    SLog.debug("[ProductCache] Looking up normalized URL: $normalizedUrl (original: $url)")
    val cached =
        repo.productInfoDao.findByUrl(normalizedUrl)
            ?: run {
                SLog.debug("[ProductCache] No cached entry found")
                return null
            }

    SLog.debug("[ProductCache] Found cached entry, cachedAt: ${cached.cachedAt}")
    val cacheExpiry = LocalDateTime.now().minusDays(1)
    // The check uses isAfter, so an entry exactly one day old counts as expired: cached at 09:00
    // yesterday and checked at 10:00 today, it fails.
    if (cached.cachedAt.isAfter(cacheExpiry)) {
        SLog.debug("[ProductCache] Cache entry is valid, returning cached result")
        return cached.toPageInfoResult()
    }

    SLog.debug("[ProductCache] Cache entry expired")
    return null
}
