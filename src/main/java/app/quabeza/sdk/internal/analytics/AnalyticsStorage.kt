/*
 * Persists analytics events through the Room analytics DAO, so they can be read back in batches
 * and removed by id. All calls share one single-lane IO context, so inserts, reads and deletes run
 * one at a time. The database opens lazily on first use, with this object registered as its
 * destructive-migration listener.
 */
package app.quabeza.sdk.internal.analytics

import android.content.Context

import app.quabeza.sdk.internal.data.local.QuabezaDatabase
import app.quabeza.sdk.internal.data.local.DatabaseDestructiveMigrationListener
import app.quabeza.sdk.internal.data.local.dao.AnalyticsDao

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * Wraps the database to store analytics events.
 */
internal class AnalyticsStorage(
    private val context: Context,
) : DatabaseDestructiveMigrationListener {
    companion object

    /**
     * limitedParallelism(1) lets at most one database block run at once, and the SupervisorJob
     * keeps one failed call from cancelling the context for later calls.
     */
    private val ioContext: CoroutineContext = Dispatchers.IO.limitedParallelism(parallelism = 1) + SupervisorJob()

    private val database: QuabezaDatabase by lazy { QuabezaDatabase.create(context, this) }
    private val dao: AnalyticsDao by lazy { database.getAnalyticsDao() }

    // Destructive migration is a migration fallback for database scheme changes.
    override fun onDestructiveMigration() {}

    suspend fun storeEvent(event: AnalyticsEvent) {
        withContext(ioContext) {
            dao.insert(
                AnalyticsEntity(
                    id = event.id,
                    insertTsNanos =
                        event.timestamp.toInstant().let {
                            // Converts the event time to nanoseconds since the epoch; for example,
                            // 2 s plus 5 ns gives 2_000_000_005.
                            it.epochSecond * 1_000_000_000 + it.nano
                        },
                    event = event,
                ),
            )
        }
    }

    /**
     * The limit goes straight to the DAO, and the result keeps whatever order and count getOldest
     * returns.
     */
    suspend fun getWithLimit(limit: Int): List<AnalyticsEvent> =
        withContext(ioContext) {
            dao.getOldest(limit).map { it.event }
        }

    suspend fun deleteByIds(ids: List<String>) {
        withContext(ioContext) {
            dao.deleteByIds(ids)
        }
    }
}
