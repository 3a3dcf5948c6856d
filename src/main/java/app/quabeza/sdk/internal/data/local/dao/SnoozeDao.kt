package app.quabeza.sdk.internal.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import java.time.LocalDateTime

/**
 * Snoozes a brand's demand: hasActiveDemand skips it until snoozeTime.
 */
@Dao
public interface SnoozeDao {
    @Query("UPDATE demand_interaction SET snooze_time=? WHERE brand_domain=?")
    suspend fun updateSnoozeTime(snoozeTime: LocalDateTime, domain: String): Int
}
