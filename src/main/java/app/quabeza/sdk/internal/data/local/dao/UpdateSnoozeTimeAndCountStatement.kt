/*
 * Defines a shared UPDATE that sets both snooze_time and snooze_count on rows whose brand_domain
 * matches exactly.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class UpdateSnoozeTimeAndCountStatement(
  database: RoomDatabase,
) : SharedSQLiteStatement(database) {
  public override fun createQuery(): String {
    val _query: String =
        "UPDATE demand_interaction SET snooze_time=?, snooze_count=? WHERE brand_domain=?"
    return _query
  }
}
