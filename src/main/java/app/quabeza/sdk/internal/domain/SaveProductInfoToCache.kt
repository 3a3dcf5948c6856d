/*
 * Converts a page info result to a cache entity and upserts it, replacing any row with the same
 * key, so later cache lookups read the newest result.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.data.local.model.toProductInfoEntity
import app.quabeza.sdk.internal.ui.PageInfoResult
import app.quabeza.sdk.internal.utils.SLog

internal suspend fun saveProductInfoToCache(
    result: PageInfoResult,
    repo: QuabezaRepo,
) {
    val entity = result.toProductInfoEntity()
    SLog.debug(
        "[ProductCache] Saving to cache: url=${entity.url}, pageType=${entity.pageType}, hasProductInfo=${entity.productInfo != null}",
    )
    repo.productInfoDao.upsert(entity)
}
