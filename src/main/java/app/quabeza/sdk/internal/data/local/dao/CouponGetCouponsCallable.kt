/*
 * Turns the rows of getCoupons' query into coupon entities without any interaction data. It reads
 * the cursor once and opens no transaction of its own. Booleans, dates and the country list are
 * converted the same way as in the getAll callable, and the cursor and query are closed and
 * released in a finally block.
 */
package app.quabeza.sdk.internal.data.local.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import app.quabeza.sdk.internal.data.local.model.CouponEntity
import java.time.LocalDateTime
import java.util.concurrent.Callable

@Suppress(
  "CAST_NEVER_SUCCEEDS",
  "UNCHECKED_CAST",
  "LocalVariableName",
  "REDUNDANT_PROJECTION",
  "RedundantVisibilityModifier",
)
@OptIn(ExperimentalStdlibApi::class)
internal class CouponGetCouponsCallable(
  private val dao: CouponDao_Impl,
  private val query: RoomSQLiteQuery,
) : Callable<List<CouponEntity>> {
  override fun call(): List<CouponEntity> {
    val _cursor: Cursor = androidx.room.util.query(dao.__db, query, false, null)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfIsHomepageCoupon: Int = getColumnIndexOrThrow(_cursor, "is_homepage")
      val _columnIndexOfCode: Int = getColumnIndexOrThrow(_cursor, "code")
      val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_cursor, "end_date")
      val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_cursor, "start_date")
      val _columnIndexOfClickUrl: Int = getColumnIndexOrThrow(_cursor, "click_url")
      val _columnIndexOfBrandDomain: Int = getColumnIndexOrThrow(_cursor, "brand_domain")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfValidCountriesCodes: Int = getColumnIndexOrThrow(_cursor, "valid_countries")
      // Sized from the cursor's row count, which is the number of coupons stored for the domain.
      val _result: MutableList<CouponEntity> = ArrayList<CouponEntity>(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: CouponEntity
        val _tmpId: String
        _tmpId = _cursor.getString(_columnIndexOfId)
        val _tmpIsHomepageCoupon: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_columnIndexOfIsHomepageCoupon)
        // Stored as an integer, where 0 is false and any other value is true.
        _tmpIsHomepageCoupon = _tmp != 0
        val _tmpCode: String
        _tmpCode = _cursor.getString(_columnIndexOfCode)
        val _tmpEndDate: LocalDateTime
        val _tmp_1: String?
        if (_cursor.isNull(_columnIndexOfEndDate)) {
          _tmp_1 = null
        } else {
          _tmp_1 = _cursor.getString(_columnIndexOfEndDate)
        }
        val _tmpParsedEndDate: LocalDateTime? = dao.__converters.parseDateTime(_tmp_1)
        if (_tmpParsedEndDate == null) {
          // Both dates are required: a null column, or a null from the converter, throws, and the
          // caller gets no list.
          throw IllegalStateException("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
        }
        _tmpEndDate = _tmpParsedEndDate
        val _tmpStartDate: LocalDateTime
        val _tmp_2: String?
        if (_cursor.isNull(_columnIndexOfStartDate)) {
          _tmp_2 = null
        } else {
          _tmp_2 = _cursor.getString(_columnIndexOfStartDate)
        }
        val _tmpParsedStartDate: LocalDateTime? = dao.__converters.parseDateTime(_tmp_2)
        if (_tmpParsedStartDate == null) {
          throw IllegalStateException("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
        }
        _tmpStartDate = _tmpParsedStartDate
        val _tmpClickUrl: String
        _tmpClickUrl = _cursor.getString(_columnIndexOfClickUrl)
        val _tmpBrandDomain: String
        _tmpBrandDomain = _cursor.getString(_columnIndexOfBrandDomain)
        val _tmpDescription: String
        _tmpDescription = _cursor.getString(_columnIndexOfDescription)
        val _tmpValidCountriesCodes: Set<String>
        val _tmp_3: String
        _tmp_3 = _cursor.getString(_columnIndexOfValidCountriesCodes)
        // A blank column gives an empty set rather than {""}, and "US,CA,US" gives {"US", "CA"}
        // because the set drops the repeat.
        _tmpValidCountriesCodes = if (_tmp_3.isEmpty()) emptySet() else _tmp_3.split(",").toSet()
        _item =
            CouponEntity(_tmpId, _tmpIsHomepageCoupon, _tmpCode, _tmpEndDate, _tmpStartDate, _tmpClickUrl, _tmpBrandDomain, _tmpDescription, _tmpValidCountriesCodes)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      // Released together with the cursor, so this callable cannot run the query again.
      query.release()
    }
  }
}
