/*
 * Implements the demand DAO on top of a Room database. Writes go through insertion adapters and a
 * shared update statement. Reads bind a RoomSQLiteQuery and hand it to a Callable class that
 * CoroutinesRoom.execute runs. Those Callables and adapters read this class's fields directly, so
 * init must assign them before any DAO method runs. Loading demands with their interactions takes
 * two queries: one reads the demand rows, and a batched IN query then fills a map from key to
 * interaction. Date-times cross the database boundary as strings, through the shared Converters
 * instance.
 */
package app.quabeza.sdk.internal.data.local.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndex
import androidx.room.util.newStringBuilder
import androidx.room.util.query
import androidx.room.util.recursiveFetchArrayMap
import androidx.room.withTransaction

import app.quabeza.sdk.internal.data.local.Converters
import app.quabeza.sdk.internal.data.local.model.DemandEntity
import app.quabeza.sdk.internal.data.local.model.DemandInteractionEntity
import app.quabeza.sdk.internal.data.local.model.DemandWithInteractionEntity

import java.time.LocalDateTime
import java.util.concurrent.Callable

@Suppress("UNCHECKED_CAST", "WRONG_NULLABILITY_FOR_JAVA_OVERRIDE")
internal class DemandDao_Impl(
  __db: RoomDatabase,
) : DemandDao {
  public val __db: RoomDatabase

  /**
   * Shared with DemandInteractionInsertionAdapter, so stored and queried date-times pass through
   * one Converters instance.
   */
  public val __converters: Converters = Converters()

  /**
   * Both adapters issue INSERT OR REPLACE, so inserting a row whose key already exists replaces
   * that row instead of failing.
   */
  public val __insertionAdapterOfDemandEntity: EntityInsertionAdapter<DemandEntity>

  public val __insertionAdapterOfDemandInteractionEntity: EntityInsertionAdapter<DemandInteractionEntity>

  /**
   * UpdateLastUseTimeCallable acquires this statement for each call and releases it when done.
   */
  public val __preparedStmtOfUpdateLastUseTime: SharedSQLiteStatement

  init {
    this.__db = __db
    this.__insertionAdapterOfDemandEntity = DemandInsertionAdapter(__db)
    // The adapter gets this DAO so it can reach __converters while binding. __converters is
    // declared above this init block, so it is already set here.
    this.__insertionAdapterOfDemandInteractionEntity = DemandInteractionInsertionAdapter(__db, this)
    DeleteAllDemandsStatement(__db)
    this.__preparedStmtOfUpdateLastUseTime = UpdateLastUseTimeStatement(__db)
  }

  /**
   * The whole list is written in one transaction by SaveDemandsCallable.
   */
  public override suspend fun saveDemands(demands: List<DemandEntity>): Unit =
      CoroutinesRoom.execute(__db, true, SaveDemandsCallable(this, demands))

  public override suspend fun insertOrUpdate(interaction: DemandInteractionEntity): Unit =
      CoroutinesRoom.execute(__db, true, InsertOrUpdateCallable(this, interaction))

  /**
   * Returns the number of rows the update changed, so 0 means no interaction row matched the
   * domain.
   */
  public override suspend fun updateLastUseTime(domain: String, time: LocalDateTime): Int =
      CoroutinesRoom.execute(__db, true, UpdateLastUseTimeCallable(this, time, domain))

  /**
   * Runs the interface's default body inside withTransaction, so every read and write that body
   * makes commits or rolls back together.
   */
  public override suspend fun upsertLastUseTime(domain: String, time: LocalDateTime): Unit =
      __db.withTransaction {
        super@DemandDao_Impl.upsertLastUseTime(domain, time)
      }

  public override suspend fun getActiveForDomainAndCountry(
    domain: String,
    countryCode: String?,
  ): List<DemandWithInteractionEntity> {
    // The inner join drops demands that have no demand_interaction row, and DISTINCT removes
    // duplicate rows the join can produce. With countryCode "DE", rows with "DE" or NULL match.
    // With countryCode null, "= NULL" is never true, so only rows whose country is NULL match.
    val _sql: String =
        "SELECT DISTINCT demand.* FROM demand INNER JOIN demand_interaction ON demand.root_domain = demand_interaction.brand_domain WHERE demand.root_domain = ? AND (demand.country_code = ? OR demand.country_code IS NULL)"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    var _argIndex = 1
    _statement.bindString(_argIndex, domain)
    _argIndex = 2
    if (countryCode == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, countryCode)
    }
    // GetActiveForDomainAndCountryCallable also opens its own transaction, so the demand query and
    // the interaction lookup read the same data.
    return CoroutinesRoom.execute(__db, true, GetActiveForDomainAndCountryCallable(this, _statement))
  }

  public override suspend fun hasActiveDemand(domain: String, now: LocalDateTime, countryCode: String?): Boolean {
    // COUNT(*) > 0 makes SQLite return 1 or 0. A row counts when its snooze_time is NULL or sorts
    // before now. A snooze time equal to now still hides the demand.
    val _sql: String =
        "SELECT COUNT(*) > 0 FROM demand INNER JOIN demand_interaction ON demand.root_domain = demand_interaction.brand_domain WHERE demand_interaction.brand_domain = ? AND (demand.country_code = ? OR demand.country_code IS NULL) AND (demand_interaction.snooze_time IS NULL OR demand_interaction.snooze_time < ?)"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
    var _argIndex = 1
    _statement.bindString(_argIndex, domain)
    _argIndex = 2
    if (countryCode == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, countryCode)
    }
    _argIndex = 3
    // now is formatted by the same Converters class used when snooze_time was written, because the
    // comparison in SQL runs on the stored text.
    val _tmpLocalDateTime: String? = __converters.formatDateTime(now)
    if (_tmpLocalDateTime == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, _tmpLocalDateTime)
    }
    return CoroutinesRoom.execute(__db, false, HasActiveDemandCallable(this, _statement))
  }

  public override suspend fun count(): Int {
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM demand", 0)
    // Returns 0 if the cursor has no row. The cancellation signal lets the query stop when the
    // coroutine is cancelled.
    return CoroutinesRoom.execute(__db, false, createCancellationSignal(), Callable {
      val _cursor: Cursor = query(__db, _statement, false, null)
      try {
        if (_cursor.moveToFirst()) _cursor.getInt(0) else 0
      } finally {
        _cursor.close()
        // release returns the query object to Room's pool, so it must not be used after this line.
        _statement.release()
      }
    })
  }

  /**
   * Replaces the value of each key in _map with the demand_interaction row whose brand_domain
   * equals that key. Keys with no matching row keep the value they came in with.
   */
  public fun __fetchRelationshipdemandInteractionAsappQuabezaSdkInternalDataLocalModelDemandInteractionEntity(_map: ArrayMap<String, DemandInteractionEntity?>) {
    if (_map.isEmpty()) {
      return
    }
    // Large key sets are fetched in chunks to stay within SQLite's bound-variable limit.
    if (_map.size > 999) {
      // For example, 1000 keys take this path and are fetched through recursive calls on smaller
      // maps, while 999 keys are bound in a single query below.
      recursiveFetchArrayMap(_map, false) {
        __fetchRelationshipdemandInteractionAsappQuabezaSdkInternalDataLocalModelDemandInteractionEntity(it)
      }
      return
    }
    val _stringBuilder: StringBuilder = newStringBuilder()
    _stringBuilder.append("SELECT `brand_domain`,`snooze_time`,`snooze_count`,`last_use_time` FROM `demand_interaction` WHERE `brand_domain` IN (")
    val _inputSize: Int = _map.size
    // Appends one ? per key, so the statement has exactly _inputSize parameters, bound below in
    // key order starting at 1.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _inputSize)
    var _argIndex: Int = 1
    for (_item: String in _map.keys) {
      _stmt.bindString(_argIndex, _item)
      _argIndex++
    }
    val _cursor: Cursor = query(__db, _stmt, false, null)
    try {
      val _itemKeyIndex: Int = getColumnIndex(_cursor, "brand_domain")
      // If the result has no brand_domain column, the map is left as it was. The finally block
      // still closes the cursor.
      if (_itemKeyIndex == -1) {
        return
      }
      // These positions are fixed because the SELECT above lists the four columns in this order.
      val _cursorIndexOfBrandDomain: Int = 0
      val _cursorIndexOfSnoozeTime: Int = 1
      val _cursorIndexOfSnoozeCount: Int = 2
      val _cursorIndexOfLastUseTime: Int = 3
      while (_cursor.moveToNext()) {
        val _tmpKey: String
        _tmpKey = _cursor.getString(_itemKeyIndex)
        // Skips any returned row whose key is not already in the map.
        if (_map.containsKey(_tmpKey)) {
          val _tmpRelation: DemandInteractionEntity?
          val _tmpBrandDomain: String
          _tmpBrandDomain = _cursor.getString(_cursorIndexOfBrandDomain)
          val _tmpSnoozeTime: LocalDateTime?
          val _tmp: String?
          if (_cursor.isNull(_cursorIndexOfSnoozeTime)) {
            _tmp = null
          } else {
            _tmp = _cursor.getString(_cursorIndexOfSnoozeTime)
          }
          // A NULL column reaches parseDateTime as null.
          _tmpSnoozeTime = __converters.parseDateTime(_tmp)
          val _tmpSnoozeCount: Int
          _tmpSnoozeCount = _cursor.getInt(_cursorIndexOfSnoozeCount)
          val _tmpLastUseTime: LocalDateTime?
          val _tmp_1: String?
          if (_cursor.isNull(_cursorIndexOfLastUseTime)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _cursor.getString(_cursorIndexOfLastUseTime)
          }
          _tmpLastUseTime = __converters.parseDateTime(_tmp_1)
          _tmpRelation = DemandInteractionEntity(
            brandDomain = _tmpBrandDomain,
            snoozeTime = _tmpSnoozeTime,
            snoozeCount = _tmpSnoozeCount,
            lastUseTime = _tmpLastUseTime,
          )
          // Overwrites the placeholder so callers can read the interaction back by the same key.
          _map.put(_tmpKey, _tmpRelation)
        }
      }
    } finally {
      _cursor.close()
    }
  }
}
