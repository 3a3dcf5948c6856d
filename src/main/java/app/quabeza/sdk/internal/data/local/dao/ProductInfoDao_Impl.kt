/*
 * Caches product info per URL in the product_info table. insert writes or replaces a row,
 * findByUrl reads one back, and deleteExpired drops rows stamped before a cutoff. Each method runs
 * its SQL through performSuspending on the database passed in at construction, so calls suspend
 * instead of blocking. ProductInfo is turned to and from JSON text by ProductInfoConverter.
 * Timestamps go through the single Converters instance held here. Write and read use the same
 * converters, so the stored text must round-trip through them.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.quabeza.sdk.internal.data.local.Converters
import app.quabeza.sdk.internal.data.local.model.ProductInfoConverter
import app.quabeza.sdk.internal.data.local.model.ProductInfoEntity
import app.quabeza.sdk.internal.ui.ProductInfo
import java.time.LocalDateTime
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
internal class ProductInfoDao_Impl(
  __db: RoomDatabase,
) : ProductInfoDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfProductInfoEntity: EntityInsertAdapter<ProductInfoEntity>

  private val __converters: Converters = Converters()
  init {
    this.__db = __db
    // Because url is the table's primary key, OR REPLACE makes a second insert for the same url
    // overwrite the earlier row instead of failing, so the new page type, product info and
    // timestamp take its place.
    this.__insertAdapterOfProductInfoEntity = object : EntityInsertAdapter<ProductInfoEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `product_info` (`url`,`page_type`,`product_info`,`inserted_at`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ProductInfoEntity) {
        statement.bindText(1, entity.url)
        statement.bindText(2, entity.pageType)
        // A null ProductInfo serializes to null and is stored as SQL NULL.
        val _tmp: String? = ProductInfoConverter.serialize(entity.productInfo)
        if (_tmp == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmp)
        }
        // A null from the converter binds NULL, and findByUrl rejects a row whose inserted_at
        // cannot be turned back into a time.
        val _tmp_1: String? = __converters.fromLocalDateTime(entity.cachedAt)
        if (_tmp_1 == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmp_1)
        }
      }
    }
  }

  /**
   * The flags mean the write is not read-only and runs inside a transaction.
   */
  public override suspend fun insert(entity: ProductInfoEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProductInfoEntity.insert(_connection, entity)
  }

  public override suspend fun findByUrl(url: String): ProductInfoEntity? {
    val _sql: String = "SELECT * FROM product_info WHERE url = ? LIMIT 1"
    // This read is read-only and outside a transaction. The url must match the stored text
    // exactly, so a lookup has to use the same normalized form that toProductInfoEntity writes.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, url)
        // getColumnIndexOrThrow fails if any of these columns is missing from the result, before
        // any row is read.
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfPageType: Int = getColumnIndexOrThrow(_stmt, "page_type")
        val _columnIndexOfProductInfo: Int = getColumnIndexOrThrow(_stmt, "product_info")
        val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(_stmt, "inserted_at")
        val _result: ProductInfoEntity?
        if (_stmt.step()) {
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpPageType: String
          _tmpPageType = _stmt.getText(_columnIndexOfPageType)
          val _tmpProductInfo: ProductInfo?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfProductInfo)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfProductInfo)
          }
          // Null, blank or unparsable JSON all yield a null ProductInfo instead of an error.
          _tmpProductInfo = ProductInfoConverter.deserialize(_tmp)
          val _tmpCachedAt: LocalDateTime
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfCachedAt)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfCachedAt)
          }
          val _tmp_2: LocalDateTime? = __converters.toLocalDateTime(_tmp_1)
          // A missing or unconvertible timestamp throws IllegalStateException instead of returning
          // a half-filled entity.
          if (_tmp_2 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpCachedAt = _tmp_2
          }
          _result = ProductInfoEntity(_tmpUrl, _tmpPageType, _tmpProductInfo, _tmpCachedAt)
        } else {
          // No matching row gives null.
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteExpired(expirationDate: LocalDateTime): Unit {
    // The comparison is between the strings Converters produces, so rows are removed in time order
    // only if that text format sorts chronologically.
    val _sql: String = "DELETE FROM product_info WHERE inserted_at < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: String? = __converters.fromLocalDateTime(expirationDate)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        // A single step runs the DELETE, and the number of removed rows is not returned.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
