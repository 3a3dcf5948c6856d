/*
 * Reads the single 0 or 1 value from hasActiveDemand's query and returns true only when it is
 * non-zero; an empty cursor yields false. The statement is released afterwards, so each one serves
 * a single call.
 */
package app.quabeza.sdk.internal.data.local.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query

import java.util.concurrent.Callable

internal class HasActiveDemandCallable(
  private val dao: DemandDao_Impl,
  private val _statement: RoomSQLiteQuery,
) : Callable<Boolean> {
  public override fun call(): Boolean {
    val _cursor: Cursor = query(dao.__db, _statement, false, null)
    try {
      val _result: Boolean
      if (_cursor.moveToFirst()) {
        val _tmp: Int
        _tmp = _cursor.getInt(0)
        _result = _tmp != 0
      } else {
        _result = false
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }
}
