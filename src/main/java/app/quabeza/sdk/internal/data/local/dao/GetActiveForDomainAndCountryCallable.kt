/*
 * Runs the query built by getActiveForDomainAndCountry and pairs each demand row with its
 * demand_interaction row. The cursor is read twice. The first pass collects root domains as keys
 * of a map, and the DAO's relationship fetch fills that map. The second pass builds a DemandEntity
 * per row and looks up its interaction by root domain. Both passes and the fetch run in one
 * transaction, so the two queries read consistent data.
 */
package app.quabeza.sdk.internal.data.local.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query

import app.quabeza.sdk.internal.data.local.model.DemandEntity
import app.quabeza.sdk.internal.data.local.model.DemandInteractionEntity
import app.quabeza.sdk.internal.data.local.model.DemandWithInteractionEntity

import java.util.ArrayList
import java.util.concurrent.Callable

internal class GetActiveForDomainAndCountryCallable(
  private val dao: DemandDao_Impl,
  private val _statement: RoomSQLiteQuery,
) : Callable<List<DemandWithInteractionEntity>> {
  public override fun call(): List<DemandWithInteractionEntity> {
    dao.__db.beginTransaction()
    try {
      val _cursor: Cursor = query(dao.__db, _statement, true, null)
      try {
        // These lookups throw if a column is missing, unlike the relationship fetch, which returns
        // without doing anything.
        val _cursorIndexOfRootDomain: Int = getColumnIndexOrThrow(_cursor, "root_domain")
        val _cursorIndexOfRedirectUrl: Int = getColumnIndexOrThrow(_cursor, "redirect_url")
        val _cursorIndexOfCountryCode: Int = getColumnIndexOrThrow(_cursor, "country_code")
        val _collectionInteraction: ArrayMap<String, DemandInteractionEntity?> = ArrayMap()
        while (_cursor.moveToNext()) {
          val _tmpKey: String
          _tmpKey = _cursor.getString(_cursorIndexOfRootDomain)
          // Duplicate domains collapse into one key, so each interaction is fetched only once.
          _collectionInteraction.put(_tmpKey, null)
        }
        // Rewinds to before the first row so the second loop starts again at row 0.
        _cursor.moveToPosition(-1)
        dao.__fetchRelationshipdemandInteractionAsappQuabezaSdkInternalDataLocalModelDemandInteractionEntity(_collectionInteraction)
        val _result: MutableList<DemandWithInteractionEntity> = ArrayList<DemandWithInteractionEntity>(_cursor.getCount())
        while (_cursor.moveToNext()) {
          val _item: DemandWithInteractionEntity
          val _tmpDemand: DemandEntity
          val _tmpRootDomain: String
          _tmpRootDomain = _cursor.getString(_cursorIndexOfRootDomain)
          val _tmpRedirectUrl: String
          _tmpRedirectUrl = _cursor.getString(_cursorIndexOfRedirectUrl)
          val _tmpCountryCode: String?
          if (_cursor.isNull(_cursorIndexOfCountryCode)) {
            _tmpCountryCode = null
          } else {
            _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode)
          }
          _tmpDemand = DemandEntity(
            rootDomain = _tmpRootDomain,
            redirectUrl = _tmpRedirectUrl,
            countryCode = _tmpCountryCode,
          )
          val _tmpInteraction: DemandInteractionEntity?
          val _tmpKey_1: String
          _tmpKey_1 = _cursor.getString(_cursorIndexOfRootDomain)
          // Null when the fetch left no interaction for this domain.
          _tmpInteraction = _collectionInteraction.get(_tmpKey_1)
          _item = DemandWithInteractionEntity(_tmpDemand,_tmpInteraction)
          _result.add(_item)
        }
        // Set only after every row has been mapped. If an exception occurs first, endTransaction
        // ends the transaction without committing.
        dao.__db.setTransactionSuccessful()
        return _result
      } finally {
        _cursor.close()
        // The statement goes back to Room's pool here, so each query object is used for one call
        // only.
        _statement.release()
      }
    } finally {
      dao.__db.endTransaction()
    }
  }
}
