/*
 * Implements the error event DAO over a Room database, mapping ErrorEventEntity rows to the
 * error_events table with prepared SQLite statements. The insert adapter binds the id, the
 * millisecond timestamp and the converter's text form of the error event, and it replaces a
 * conflicting row. Each query method binds its arguments from index 1, steps the statement and
 * closes it in finally. getOldest runs read-only, while inserts and deletes each run in their own
 * transaction. There is no combined delete-and-trim, so deleting by id and trimming are two
 * separate transactions.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.quabeza.sdk.internal.crashreporter.ErrorEventDto
import app.quabeza.sdk.internal.crashreporter.ErrorEventEntity
import app.quabeza.sdk.internal.crashreporter.ErrorEventTypeConverter
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
internal class ErrorEventDao_Impl(
    __db: RoomDatabase,
) : ErrorEventDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfErrorEventEntity: EntityInsertAdapter<ErrorEventEntity>
    init {
        this.__db = __db
        this.__insertAdapterOfErrorEventEntity = object : EntityInsertAdapter<ErrorEventEntity>() {
            // OR REPLACE makes a second insert with a conflicting key overwrite the earlier row
            // rather than fail.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `error_events` (`id`,`insert_ts`,`error_event`) VALUES (?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: ErrorEventEntity) {
                statement.bindText(1, entity.id)
                statement.bindLong(2, entity.insertTsMillis)
                val _tmp: String? = ErrorEventTypeConverter.encode(entity.errorEvent)
                if (_tmp == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmp)
                }
            }
        }
    }

    public override suspend fun insert(errorEvent: ErrorEventEntity) {
        return performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfErrorEventEntity.insert(_connection, errorEvent)
        }
    }

    public override suspend fun getOldest(limit: Int): List<ErrorEventEntity> {
        val _sql: String = "SELECT * FROM error_events ORDER BY insert_ts ASC LIMIT ?"
        // Rows come back oldest first. A limit of 0 returns an empty list, and in SQLite a
        // negative limit returns every row.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, limit.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfInsertTsMillis: Int = getColumnIndexOrThrow(_stmt, "insert_ts")
                val _columnIndexOfErrorEvent: Int = getColumnIndexOrThrow(_stmt, "error_event")
                val _result: MutableList<ErrorEventEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: ErrorEventEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpInsertTsMillis: Long
                    _tmpInsertTsMillis = _stmt.getLong(_columnIndexOfInsertTsMillis)
                    val _tmpErrorEvent: ErrorEventDto
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfErrorEvent)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfErrorEvent)
                    }
                    // A null from the converter makes error throw IllegalStateException, so one
                    // such row fails the whole read and no partial list is returned.
                    _tmpErrorEvent = ErrorEventTypeConverter.decode(_tmp)
                        ?: error("Expected NON-NULL 'app.quabeza.sdk.`internal`.crashreporter.ErrorEventDto', but it was NULL.")
                    _item = ErrorEventEntity(_tmpId,_tmpInsertTsMillis,_tmpErrorEvent)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun deleteByIds(ids: List<String>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM error_events WHERE id IN (")
        val _inputSize: Int = ids.size
        // The number of placeholders matches ids.size exactly, and the ids are then bound to them
        // in the same order, starting at 1.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item: String in ids) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun trim(maxLimit: Int) {
        // Worked example: 50 rows with maxLimit 30 gives LIMIT MAX(20, 0) = 20, so the 20 oldest
        // rows go. 10 rows gives MAX(-20, 0) = 0, and none go. A negative maxLimit makes the limit
        // exceed the row count, so all rows are deleted.
        val _sql: String = "\n        DELETE FROM error_events\n        WHERE id IN (\n            SELECT id FROM error_events\n            ORDER BY insert_ts ASC\n            LIMIT (SELECT MAX(COUNT(*) - ?, 0) FROM error_events)\n        )\n    "
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, maxLimit.toLong())
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Returns an empty list, because the error event converter is called directly by name.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
