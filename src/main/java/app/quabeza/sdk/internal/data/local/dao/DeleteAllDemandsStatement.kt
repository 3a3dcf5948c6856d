/*
 * Supplies Room with a reusable statement that empties the demand table, deleting every demand row
 * in one execution.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class DeleteAllDemandsStatement(
  database: RoomDatabase,
) : SharedSQLiteStatement(database) {
  public override fun createQuery(): String {
    val _query: String = "DELETE FROM demand"
    return _query
  }
}
