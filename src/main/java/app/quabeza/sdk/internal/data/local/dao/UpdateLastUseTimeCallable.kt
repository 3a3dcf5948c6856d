/*
 * Sets last_use_time for a domain through the DAO's shared statement and returns how many rows
 * changed. Values are bound before the transaction starts, and the outer finally returns the
 * statement for reuse even if the update fails.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.sqlite.db.SupportSQLiteStatement

import java.time.LocalDateTime
import java.util.concurrent.Callable

internal class UpdateLastUseTimeCallable(
  private val dao: DemandDao_Impl,
  private val time: LocalDateTime,
  private val domain: String,
) : Callable<Int> {
  public override fun call(): Int {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfUpdateLastUseTime.acquire()
    var _argIndex: Int = 1
    val _tmpLocalDateTime: String? = dao.__converters.formatDateTime(time)
    if (_tmpLocalDateTime == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, _tmpLocalDateTime)
    }
    _argIndex = 2
    _stmt.bindString(_argIndex, domain)
    try {
      dao.__db.beginTransaction()
      try {
        // For example, a stored brand_domain "Shop.com" and a domain argument "shop.com" match
        // under LOWER, giving a result of 1.
        val _result: Int = _stmt.executeUpdateDelete()
        dao.__db.setTransactionSuccessful()
        return _result
      } finally {
        dao.__db.endTransaction()
      }
    } finally {
      dao.__preparedStmtOfUpdateLastUseTime.release(_stmt)
    }
  }
}
