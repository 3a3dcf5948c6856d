/*
 * Room row for the coupon table, keyed by id; several coupons may share a brandDomain, which is
 * the column that links them to coupon_interaction rows.
 */
package app.quabeza.sdk.internal.data.local.model

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.time.LocalDateTime

@Entity(tableName = "coupon")
internal data class CouponEntity(
    @PrimaryKey
    val id: String,
    val isHomepageCoupon: Boolean,
    val code: String,
    val endDate: LocalDateTime,
    val startDate: LocalDateTime,
    val clickUrl: String,
    val brandDomain: String,
    val description: String,
    val validCountriesCodes: Set<String>,
)
