/*
 * Room data access for stored config rows: replace empties the table and then inserts, while get
 * reads back only the newest row, so callers see the last saved config.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.quabeza.sdk.internal.data.local.model.ConfigEntity

@Dao
internal interface ConfigDao
{
    @Query("DELETE FROM ConfigEntity")
    suspend fun deleteAll()

    @Insert
    suspend fun save(cfg: ConfigEntity)

    // Highest rowid means the most recent insert, and the result is null when no row exists.
    @Query("SELECT * FROM config ORDER BY rowid DESC LIMIT 1")
    suspend fun get(): ConfigEntity?

    // Clears the stored config before saving the new one
    suspend fun replace(cfg: ConfigEntity)
    {
        deleteAll()
        save(cfg)
    }
}
