/*
 * Defines a product_info row. There is one row per url, since url is the primary key, and product
 * info is kept as nullable JSON text through ProductInfoConverter. The cachedAt field maps to the
 * inserted_at column, which queries must name.
 */
package app.quabeza.sdk.internal.data.local.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.quabeza.sdk.internal.ui.ProductInfo
import java.time.LocalDateTime

@Entity(tableName = "product_info")
internal data class ProductInfoEntity(
  @PrimaryKey
  @ColumnInfo(name = "url")
  val url: String,
  @ColumnInfo(name = "page_type")
  val pageType: String,
  @ColumnInfo(name = "product_info")
  @TypeConverters(ProductInfoConverter::class)
  val productInfo: ProductInfo?,
  @ColumnInfo(name = "inserted_at")
  val cachedAt: LocalDateTime
)
