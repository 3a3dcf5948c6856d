/*
 * Defines the UPDATE that SnoozeDao_Impl uses. It changes only snooze_time for exact brand_domain
 * matches and leaves snooze_count as it was.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class UpdateSnoozeTimeStatement(
  database: RoomDatabase,
) : SharedSQLiteStatement(database) {
  public override fun createQuery(): String {
    val _query: String = "UPDATE demand_interaction SET snooze_time=? WHERE brand_domain=?"
    return _query
  }
}
