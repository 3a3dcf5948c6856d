/*
 * Room result that pairs a coupon with the coupon_interaction row sharing its brandDomain, or with
 * null when no such row exists.
 */
package app.quabeza.sdk.internal.data.local.model

import androidx.room.Embedded
import androidx.room.Relation

internal data class CouponWithInteractionEntity(
    @Embedded
    val couponEntity: CouponEntity,

    @Relation(parentColumn = "brandDomain", entityColumn = "brandDomain")
    val interactionEntity: CouponInteractionEntity?,
)
