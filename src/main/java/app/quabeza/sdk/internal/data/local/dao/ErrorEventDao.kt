/*
 * Declares Room access to the error_events table: a replacing insert, reads of the oldest rows by
 * insert_ts, deletion by id, and trimming to a maximum row count.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.quabeza.sdk.internal.crashreporter.ErrorEventEntity

@Dao
internal interface ErrorEventDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(errorEvent: ErrorEventEntity)

    @Query("SELECT * FROM error_events ORDER BY insert_ts ASC LIMIT :limit")
    suspend fun getOldest(limit: Int): List<ErrorEventEntity>

    @Query("DELETE FROM error_events WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    // Deletes the oldest rows so that at most maxLimit remain.
    @Query(
        """
        DELETE FROM error_events
        WHERE id IN (
            SELECT id FROM error_events
            ORDER BY insert_ts ASC
            LIMIT (SELECT MAX(COUNT(*) - :maxLimit, 0) FROM error_events)
        )
    """
    )
    /**
     * Rows that share an insert_ts have no further ordering here, so SQLite decides which of them
     * is removed.
     */
    suspend fun trim(maxLimit: Int)
}
