package app.quabeza.sdk.internal.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.quabeza.sdk.internal.analytics.AnalyticsEntity

@Dao
internal interface AnalyticsDao {

    /**
     * An insert whose id already exists overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(config: AnalyticsEntity)

    // Removes the given rows, then trims the table to at most maxLimit rows.
    @Transaction
    suspend fun deleteAndTrim(ids: List<String>, maxLimit: Int) {
        deleteByIds(ids)
        // Trim runs second, so the count it works from already excludes the rows just deleted.
        trim(maxLimit)
    }

    /**
     * Oldest first; rows sharing an insert_ts come back in no fixed order.
     */
    @Query("SELECT * FROM analytics ORDER BY insert_ts ASC LIMIT :limit")
    suspend fun getOldest(limit: Int): List<AnalyticsEntity>

    @Query("DELETE FROM analytics WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    // Deletes the oldest rows so that at most maxLimit remain.
    @Query(
        """
        DELETE FROM analytics
        WHERE id IN (
            SELECT id FROM analytics
            ORDER BY insert_ts ASC, id ASC
            LIMIT (SELECT MAX(COUNT(*) - :maxLimit, 0) FROM analytics)
        )
    """
    )
    /**
     * With 120 rows and maxLimit 100, the 20 oldest go; ties on insert_ts break by id.
     */
    suspend fun trim(maxLimit: Int)
}
