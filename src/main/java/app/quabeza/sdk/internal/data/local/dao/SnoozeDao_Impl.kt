/*
 * Implements SnoozeDao by binding a formatted snooze time and a domain to a shared UPDATE
 * statement and running it in a transaction through CoroutinesRoom.execute. The statement is
 * acquired and released on each call. The release sits in an outer finally, so it runs even when
 * the update throws.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement

import app.quabeza.sdk.internal.data.local.Converters

import java.time.LocalDateTime
import java.util.concurrent.Callable

@Suppress("UNCHECKED_CAST")
public class SnoozeDao_Impl(
  private val __db: RoomDatabase,
) : SnoozeDao {
  private val __converters: Converters = Converters()

  private val __preparedStmtOfUpdateSnoozeTime: SharedSQLiteStatement = UpdateSnoozeTimeStatement(__db)

  init {
    UpdateSnoozeTimeAndCountStatement(__db)
  }

  /**
   * Returns the number of updated rows. 0 means no demand_interaction row has exactly this
   * brand_domain, and no row is inserted in that case. Unlike the last-use update, letter case
   * must match here.
   */
  public override suspend fun updateSnoozeTime(snoozeTime: LocalDateTime, domain: String): Int =
      CoroutinesRoom.execute(__db, true, Callable {
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateSnoozeTime.acquire()
        val _tmpLocalDateTime: String? = __converters.formatDateTime(snoozeTime)
        if (_tmpLocalDateTime == null) {
          _stmt.bindNull(1)
        } else {
          _stmt.bindString(1, _tmpLocalDateTime)
        }
        _stmt.bindString(2, domain)
        try {
          __db.beginTransaction()
          try {
            val _result: Int = _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
            _result
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfUpdateSnoozeTime.release(_stmt)
        }
      })
}
