/*
 * Builds the list that getAll returns. One pass over the coupon cursor collects the distinct brand
 * domains, the DAO's relationship fetch fills in their interactions, and a second pass turns each
 * row into a coupon paired with its interaction. Both passes and the fetch run inside one database
 * transaction, so the interactions match the coupons that were read. The query belongs to this
 * object and is released when the call ends, whether it succeeds or throws.
 */
package app.quabeza.sdk.internal.data.local.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import app.quabeza.sdk.internal.data.local.model.CouponEntity
import app.quabeza.sdk.internal.data.local.model.CouponInteractionEntity
import app.quabeza.sdk.internal.data.local.model.CouponWithInteractionEntity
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
internal class CouponGetAllCallable(
  private val dao: CouponDao_Impl,
  private val query: RoomSQLiteQuery,
) : Callable<List<CouponWithInteractionEntity>> {
  override fun call(): List<CouponWithInteractionEntity> {
    // Opened before the first read; endTransaction in the outer finally closes it on every path.
    dao.__db.beginTransaction()
    try {
      val _cursor: Cursor = androidx.room.util.query(dao.__db, query, true, null)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
        val _columnIndexOfIsHomepageCoupon: Int = getColumnIndexOrThrow(_cursor, "is_homepage")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_cursor, "code")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_cursor, "end_date")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_cursor, "start_date")
        val _columnIndexOfClickUrl: Int = getColumnIndexOrThrow(_cursor, "click_url")
        val _columnIndexOfBrandDomain: Int = getColumnIndexOrThrow(_cursor, "brand_domain")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_cursor, "description")
        val _columnIndexOfValidCountriesCodes: Int = getColumnIndexOrThrow(_cursor,
            "valid_countries")
        // Keyed by brand domain, so coupons that share a domain request its interaction only once;
        // every value starts as null.
        val _collectionInteractions: ArrayMap<String, CouponInteractionEntity?> = ArrayMap<String, CouponInteractionEntity?>()
        while (_cursor.moveToNext()) {
          val _tmpKey: String
          _tmpKey = _cursor.getString(_columnIndexOfBrandDomain)
          _collectionInteractions.put(_tmpKey, null)
        }
        // Rewinds to before the first row so the second loop sees every coupon again.
        _cursor.moveToPosition(-1)
        dao.__fetchRelationshipCouponInteractionEntityAscomQuabezaSdkInternalDataLocalModelCouponInteractionEntity(_collectionInteractions)
        val _result: MutableList<CouponWithInteractionEntity> = ArrayList<CouponWithInteractionEntity>(_cursor.count)
        while (_cursor.moveToNext()) {
          val _item: CouponWithInteractionEntity
          val _tmpCoupon: CouponEntity
          val _tmpId: String
          _tmpId = _cursor.getString(_columnIndexOfId)
          val _tmpIsHomepageCoupon: Boolean
          val _tmp: Int
          _tmp = _cursor.getInt(_columnIndexOfIsHomepageCoupon)
          // Any nonzero stored value counts as true.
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
            // A coupon row whose end date is null, or for which the converter returns null, aborts
            // the whole list.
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
          // The comma list is split back into a set, so "DE,FR" becomes {"DE", "FR"} and repeated
          // codes collapse into one; "" is the empty set it was written from.
          _tmpValidCountriesCodes = if (_tmp_3.isEmpty()) emptySet() else _tmp_3.split(",").toSet()
          _tmpCoupon =
              CouponEntity(_tmpId, _tmpIsHomepageCoupon, _tmpCode, _tmpEndDate, _tmpStartDate, _tmpClickUrl, _tmpBrandDomain, _tmpDescription, _tmpValidCountriesCodes)
          val _tmpInteraction: CouponInteractionEntity?
          val _tmpKey_1: String
          _tmpKey_1 = _cursor.getString(_columnIndexOfBrandDomain)
          // Null when the fetch found no interaction row for this domain.
          _tmpInteraction = _collectionInteractions.get(_tmpKey_1)
          _item =
              CouponWithInteractionEntity(_tmpCoupon, _tmpInteraction)
          _result.add(_item)
        }
        // Reached only after every row has been converted; an exception skips this line, so the
        // transaction ends without being marked successful.
        dao.__db.setTransactionSuccessful()
        return _result
      } finally {
        _cursor.close()
        // The query is released here together with the cursor, so a callable instance is meant for
        // a single call.
        query.release()
      }
    } finally {
      dao.__db.endTransaction()
    }
  }
}
