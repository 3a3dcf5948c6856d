/*
 * Implements the analytics DAO over a Room database using prepared SQLite statements. Inserts go
 * through an insert adapter that binds the id, the nanosecond timestamp and the encoded event, and
 * it replaces any conflicting row. Each query method prepares its statement, binds arguments from
 * index 1, steps it and closes it in a finally block. Reads run read-only, and writes run inside a
 * transaction. deleteAndTrim runs the interface's default body, deleteByIds then trim, in one
 * transaction, so both deletes commit together or not at all.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.quabeza.sdk.internal.analytics.AnalyticsEntity
import app.quabeza.sdk.internal.analytics.AnalyticsEvent
import app.quabeza.sdk.internal.analytics.AnalyticsTypeConverter
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
internal class AnalyticsDao_Impl(
    __db: RoomDatabase,
) : AnalyticsDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfAnalyticsEntity: EntityInsertAdapter<AnalyticsEntity>
    init {
        this.__db = __db
        this.__insertAdapterOfAnalyticsEntity = object : EntityInsertAdapter<AnalyticsEntity>() {
            // INSERT OR REPLACE deletes any row that conflicts on a unique key and then inserts
            // the new one, so inserting an existing id again overwrites it.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `analytics` (`id`,`insert_ts`,`event`) VALUES (?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: AnalyticsEntity) {
                statement.bindText(1, entity.entityId)
                statement.bindLong(2, entity.insertTsNanos)
                // The event is stored as the converter's text form, and a null result is bound as
                // SQL NULL rather than as text.
                val _tmp: String? = AnalyticsTypeConverter.encode(entity.event)
                if (_tmp == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmp)
                }
            }
        }
    }

    public override suspend fun insert(config: AnalyticsEntity) {
        return performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfAnalyticsEntity.insert(_connection, config)
        }
    }

    public override suspend fun getOldest(limit: Int): List<AnalyticsEntity> {
        val _sql: String = "SELECT * FROM analytics ORDER BY insert_ts ASC LIMIT ?"
        // The flags mark this as a read-only call with no transaction. In SQLite a negative limit
        // means no limit, so it returns every row.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, limit.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfInsertTsNanos: Int = getColumnIndexOrThrow(_stmt, "insert_ts")
                val _columnIndexOfEvent: Int = getColumnIndexOrThrow(_stmt, "event")
                val _result: MutableList<AnalyticsEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: AnalyticsEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpInsertTsNanos: Long
                    _tmpInsertTsNanos = _stmt.getLong(_columnIndexOfInsertTsNanos)
                    val _tmpEvent: AnalyticsEvent
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfEvent)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfEvent)
                    }
                    // If the converter gives null, error throws IllegalStateException, which
                    // aborts the whole read, so no partial list is returned.
                    _tmpEvent = AnalyticsTypeConverter.decode(_tmp)
                        ?: error("Expected NON-NULL 'app.quabeza.sdk.`internal`.analytics.AnalyticsEvent', but it was NULL.")
                    _item = AnalyticsEntity(_tmpId,_tmpInsertTsNanos,_tmpEvent)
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
        _stringBuilder.append("DELETE FROM analytics WHERE id IN (")
        val _inputSize: Int = ids.size
        // One placeholder is appended for each id and the ids are bound in list order, so the SQL
        // text changes with the list size.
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
        // Worked example: with 120 rows and maxLimit 100, the subquery yields MAX(20, 0) = 20, so
        // the 20 rows with the smallest insert_ts are deleted, with ties broken by id. With 80
        // rows it yields 0 and nothing is deleted.
        val _sql: String = "\n        DELETE FROM analytics\n        WHERE id IN (\n            SELECT id FROM analytics\n            ORDER BY insert_ts ASC, id ASC\n            LIMIT (SELECT MAX(COUNT(*) - ?, 0) FROM analytics)\n        )\n    "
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

    public override suspend fun deleteAndTrim(ids: List<String>, maxLimit: Int) {
        // The default body in AnalyticsDao runs through super inside
        // performInTransactionSuspending. Its two write calls therefore share this transaction,
        // and a failure in trim rolls back the id deletion.
        return performInTransactionSuspending(__db) {
            super@AnalyticsDao_Impl.deleteAndTrim(ids, maxLimit)
        }
    }

    public companion object {
        /**
         * Returns no classes, because the type converters here are called directly rather than
         * supplied to the database.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
