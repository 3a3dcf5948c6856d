/*
 * Converts a decoded coupon into its local storage entity.
 */
package app.quabeza.sdk.internal.data.network.model

import app.quabeza.sdk.internal.data.local.model.CouponEntity
import java.util.Locale

internal fun CouponDto.toCouponEntity(): CouponEntity {
    // Passes false as the second field, lowercases the brand domain with Locale.ROOT, and merges
    // duplicate country codes into a set.
    return CouponEntity(
        id,
        false,
        code,
        endDate,
        startDate,
        clickUrl,
        brandDomain.lowercase(Locale.ROOT),
        description,
        validCountriesCodes.toSet()
    )
}
