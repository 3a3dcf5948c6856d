/*
 * Looks up product info by exact url, inserts new rows with Room's default abort-on-conflict
 * behavior, and deletes every row whose timestamp is at or before the given cutoff.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.quabeza.sdk.internal.data.local.model.ProductInfoEntity
import java.time.LocalDateTime

@Dao
internal interface ProductInfoDao {
    @Query("SELECT * FROM product_info WHERE url = :url")
    suspend fun findByUrl(url: String): ProductInfoEntity?

    @Insert
    suspend fun insert(entity: ProductInfoEntity)

    @Query("DELETE FROM product_info WHERE timestamp <= :expirationDate")
    suspend fun deleteExpired(expirationDate: LocalDateTime)
}
