/*
 * Writes an AnalyticsEntity as one analytics row, binding id, insert_ts and the JSON-encoded event
 * at positions 1 to 3 in the same order the INSERT lists the columns.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import app.quabeza.sdk.internal.analytics.AnalyticsEntity
import app.quabeza.sdk.internal.analytics.AnalyticsTypeConverter

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
internal class AnalyticsEntityInsertAdapter() : EntityInsertAdapter<AnalyticsEntity>() {
  protected override fun createQuery(): String = "INSERT OR REPLACE INTO `analytics` (`id`,`insert_ts`,`event`) VALUES (?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: AnalyticsEntity) {
    statement.bindText(1, entity.entityId)
    statement.bindLong(2, entity.insertTsMillis)
    // A null event is stored as SQL NULL, which loadBatch later rejects with an error when it
    // reads that row.
    val _tmp: String? = entity.event?.let {
      AnalyticsTypeConverter.json.encodeToString(AnalyticsTypeConverter.eventSerializer, it)
    }
    if (_tmp == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmp)
    }
  }
}
