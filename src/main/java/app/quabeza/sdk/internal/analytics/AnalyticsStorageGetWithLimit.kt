/*
 * Loads one batch of stored rows, sized by the DAO's loadBatch, and returns only their events, on
 * the database context.
 */
package app.quabeza.sdk.internal.analytics

import kotlinx.coroutines.withContext

internal suspend fun AnalyticsStorage.getWithLimit(): List<AnalyticsEvent> =
    withContext(dbContext) { analyticsDao.loadBatch().map { it.event } }
