/*
 * Room row for coupon_interaction; brandDomain is the key, so each domain has at most one row.
 */
package app.quabeza.sdk.internal.data.local.model

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.time.LocalDateTime

@Entity(tableName = "coupon_interaction")
internal data class CouponInteractionEntity(
    @PrimaryKey
    val brandDomain: String,
    val lastUseTime: LocalDateTime?,
)
