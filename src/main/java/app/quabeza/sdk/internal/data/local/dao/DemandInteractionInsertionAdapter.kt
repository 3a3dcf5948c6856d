/*
 * Writes a DemandInteractionEntity into demand_interaction with INSERT OR REPLACE. Its two
 * date-times are turned into strings through the DAO's Converters, and its snooze count is widened
 * to a long. It reads __converters from the DAO it is given, so it depends on that field being set
 * before the first insert.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

import app.quabeza.sdk.internal.data.local.model.DemandInteractionEntity

internal class DemandInteractionInsertionAdapter(
  database: RoomDatabase,
  private val __dao: DemandDao_Impl,
) : EntityInsertionAdapter<DemandInteractionEntity>(database) {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `demand_interaction` (`brand_domain`,`snooze_time`,`snooze_count`,`last_use_time`) VALUES (?,?,?,?)"

  protected override fun bind(statement: SupportSQLiteStatement, entity: DemandInteractionEntity) {
    statement.bindString(1, entity.brandDomain)
    // When the converter yields null, snooze_time is stored as NULL, which hasActiveDemand treats
    // as not snoozed.
    val _tmpLocalDateTime: String? = __dao.__converters.formatDateTime(entity.snoozeTime)
    if (_tmpLocalDateTime == null) {
      statement.bindNull(2)
    } else {
      statement.bindString(2, _tmpLocalDateTime)
    }
    statement.bindLong(3, entity.snoozeCount.toLong())
    val _tmpLocalDateTime_1: String? = __dao.__converters.formatDateTime(entity.lastUseTime)
    if (_tmpLocalDateTime_1 == null) {
      statement.bindNull(4)
    } else {
      statement.bindString(4, _tmpLocalDateTime_1)
    }
  }
}
