/*
 * Empties the config table by running the DAO's shared DELETE statement inside a transaction; the
 * statement goes back to the DAO's pool even when execution throws.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.sqlite.db.SupportSQLiteStatement

import java.util.concurrent.Callable

internal class ConfigDaoImplDeleteAllCallable(private val dao: ConfigDao_Impl) : Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfDelete.acquire()
    try {
      dao.__db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        dao.__db.setTransactionSuccessful()
      } finally {
        dao.__db.endTransaction()
      }
    } finally {
      dao.__preparedStmtOfDelete.release(_stmt)
    }
  }
}
