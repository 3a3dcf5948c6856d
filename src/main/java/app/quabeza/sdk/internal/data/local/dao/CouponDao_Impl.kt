/*
 * Reads coupon rows from the Room database and attaches each brand's interaction row to them.
 * getAll and getCoupons bind their SQL and pass it to CoroutinesRoom.execute together with a
 * callable object that does the cursor work. getAll's callable calls the relationship fetch method
 * below with a map of brand domains, and that method fills the map in place. The Converters
 * instance is shared with both callables, so dates are parsed the same way on every read path.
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
import androidx.sqlite.db.SupportSQLiteStatement
import app.quabeza.sdk.internal.data.local.Converters
import app.quabeza.sdk.internal.data.local.model.CouponEntity
import app.quabeza.sdk.internal.data.local.model.CouponInteractionEntity
import app.quabeza.sdk.internal.data.local.model.CouponWithInteractionEntity
import java.time.LocalDateTime

@Suppress(
  "CAST_NEVER_SUCCEEDS",
  "UNCHECKED_CAST",
  "LocalVariableName",
  "REDUNDANT_PROJECTION",
  "RedundantVisibilityModifier",
)
@OptIn(ExperimentalStdlibApi::class)
internal class CouponDao_Impl(
  __db: RoomDatabase,
) : CouponDao {
  /**
   * Database handle shared with the callables, which read from it and open transactions on it
   * through this field.
   */
  internal val __db: RoomDatabase

  /**
   * Single converter instance that the callables reach through the DAO to turn stored text into
   * dates.
   */
  internal val __converters: Converters = Converters()

  init {
    this.__db = __db
    object : EntityInsertionAdapter<CouponEntity>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `coupon` (`id`,`is_homepage`,`code`,`end_date`,`start_date`,`click_url`,`brand_domain`,`description`,`valid_countries`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SupportSQLiteStatement, entity: CouponEntity) {
        statement.bindString(1, entity.id)
        val _tmp: Int = if (entity.isHomepageCoupon) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        statement.bindString(3, entity.code)
        val _tmpEndDate: String? = __converters.formatDateTime(entity.endDate)
        if (_tmpEndDate == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, _tmpEndDate)
        }
        val _tmpStartDate: String? = __converters.formatDateTime(entity.startDate)
        if (_tmpStartDate == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, _tmpStartDate)
        }
        statement.bindString(6, entity.clickUrl)
        statement.bindString(7, entity.brandDomain)
        statement.bindString(8, entity.description)
        val _tmpValidCountriesCodes: String = entity.validCountriesCodes.joinToString(separator =
            ",")
        statement.bindString(9, _tmpValidCountriesCodes)
      }
    }
    object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM coupon"
    }
  }

  override suspend fun getAll(): List<CouponWithInteractionEntity> {
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM coupon", 0)
    // The true flag runs the callable inside a transaction, because it issues a second query for
    // interactions and both reads must see the same data.
    return CoroutinesRoom.execute(__db, true, createCancellationSignal(), CouponGetAllCallable(this, _statement))
  }

  override suspend fun getCoupons(domain: String): List<CouponEntity> {
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM coupon WHERE brand_domain = ?", 1)
    _statement.bindString(1, domain)
    // A single query, so no transaction is requested; the domain is bound as the only argument.
    return CoroutinesRoom.execute(__db, false, createCancellationSignal(), CouponGetCouponsCallable(this, _statement))
  }

  /**
   * Fills the caller's map in place: keys are brand domains, and each key with a matching
   * coupon_interaction row gets that row as its value, while keys with none stay null. Nothing is
   * returned, so callers read the map afterwards.
   */
  internal fun __fetchRelationshipCouponInteractionEntityAscomQuabezaSdkInternalDataLocalModelCouponInteractionEntity(_map: ArrayMap<String, CouponInteractionEntity?>) {
    val __mapKeySet: Set<String> = _map.keys
    // An empty key set would build an empty IN () clause, so it returns before any query runs.
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Large key sets are fetched in chunks to stay below SQLite's bind variable limit.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, false) {
        __fetchRelationshipCouponInteractionEntityAscomQuabezaSdkInternalDataLocalModelCouponInteractionEntity(it)
      }
      return
    }
    val _stringBuilder: StringBuilder = newStringBuilder()
    _stringBuilder.append("SELECT `brand_domain`,`last_use_time` FROM `coupon_interaction` WHERE `brand_domain` IN (")
    val _inputSize: Int = __mapKeySet.size
    // One placeholder per key, so three keys give IN (?,?,?); they are bound below in set
    // iteration order, starting at index 1.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _inputSize)
    var _argIndex: Int = 1
    for (_item_1: String in __mapKeySet) {
      _stmt.bindString(_argIndex, _item_1)
      _argIndex++
    }
    val _cursor: Cursor = query(__db, _stmt, false, null)
    try {
      val _itemKeyIndex: Int = getColumnIndex(_cursor, "brand_domain")
      // If the key column is missing from the result, the map is left as it was, with every value
      // still null.
      if (_itemKeyIndex == -1) {
        return
      }
      // Fixed positions follow the SELECT list above, with brand_domain first and last_use_time
      // second.
      val _columnIndexOfBrandDomain: Int = 0
      val _columnIndexOfLastUseTime: Int = 1
      while (_cursor.moveToNext()) {
        val _tmpKey_1: String
        _tmpKey_1 = _cursor.getString(_itemKeyIndex)
        // Skips rows whose domain is not a key, so only requested entries are written.
        if (!_map.containsKey(_tmpKey_1)) {
          continue
        }
        val _item_1: CouponInteractionEntity
        val _tmpBrandDomain: String
        _tmpBrandDomain = _cursor.getString(_columnIndexOfBrandDomain)
        val _tmpLastUseTime: LocalDateTime?
        val _tmp: String?
        if (_cursor.isNull(_columnIndexOfLastUseTime)) {
          _tmp = null
        } else {
          _tmp = _cursor.getString(_columnIndexOfLastUseTime)
        }
        // A null column passes null on to the converter, which is how a missing last use time
        // reaches the entity.
        _tmpLastUseTime = __converters.parseDateTime(_tmp)
        _item_1 = CouponInteractionEntity(_tmpBrandDomain, _tmpLastUseTime)
        // If two rows share a domain, the later row overwrites the earlier one.
        _map.put(_tmpKey_1, _item_1)
      }
    } finally {
      _cursor.close()
    }
  }
}
