/*
 * Deletes the analytics rows with the given ids, on the storage's single-threaded database
 * context.
 */
package app.quabeza.sdk.internal.analytics

import kotlinx.coroutines.withContext

internal suspend fun AnalyticsStorage.deleteByIds(ids: ArrayList<String>) {
    withContext(dbContext) { analyticsDao.deleteByIds(ids) }
}
