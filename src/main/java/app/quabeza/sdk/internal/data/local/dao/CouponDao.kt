/*
 * Declares Room queries over the coupon table: every coupon together with its related interaction
 * data, or only the coupons whose brand_domain equals the given value.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import app.quabeza.sdk.internal.data.local.model.CouponEntity
import app.quabeza.sdk.internal.data.local.model.CouponWithInteractionEntity

/**
 * Room DAO for the coupon table.
 */
@Dao
internal interface CouponDao {
    @Transaction
    @Query("SELECT * FROM coupon")
    suspend fun getAll(): List<CouponWithInteractionEntity>

    @Query("SELECT * FROM coupon WHERE brand_domain = ?")
    suspend fun getCoupons(domain: String): List<CouponEntity>
}
