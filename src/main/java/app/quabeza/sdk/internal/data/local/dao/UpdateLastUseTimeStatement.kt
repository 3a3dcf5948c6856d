/*
 * Defines the shared last-use update. LOWER on both sides matches brand_domain case-insensitively,
 * so one call can change several rows that differ only in case.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class UpdateLastUseTimeStatement(
  database: RoomDatabase,
) : SharedSQLiteStatement(database) {
  public override fun createQuery(): String {
    val _query: String = "UPDATE demand_interaction SET last_use_time=? WHERE LOWER(brand_domain) = LOWER(?)"
    return _query
  }
}
