/*
 * Fills the repository's domain data cache with fixed sample coupons for one domain, so coupon
 * flows can run without network data.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.data.network.model.CouponDto
import java.time.LocalDateTime
import unnamed.CheckoutPageDto
import unnamed.DomainDataDto

/**
 * Extension on QuabezaRepo that writes straight into its domainDataCache. Every date is computed
 * from the clock at call time, so each coupon is valid from ten days before the call to ten days
 * after it.
 */
fun QuabezaRepo.populateTestData() {
    // Stores three US-only coupons and one default-constructed checkout page under the key
    // vendor.example.
    domainDataCache.put(
        "vendor.example",
        DomainDataDto.DomainDataV1Dto(
            coupons = listOf(
                CouponDto(
                    id = "id1",
                    code = "VENDOR10",
                    validFrom = LocalDateTime.now().minusDays(10),
                    validTo = LocalDateTime.now().plusDays(10),
                    description = "Vendor 10%",
                    countries = listOf("US")
                ),
                CouponDto(
                    id = "id2",
                    code = "VENDOR15",
                    validFrom = LocalDateTime.now().minusDays(10),
                    validTo = LocalDateTime.now().plusDays(10),
                    description = "Vendor 15%",
                    countries = listOf("US")
                ),
                CouponDto(
                    id = "id3",
                    code = "VENDOR20",
                    validFrom = LocalDateTime.now().minusDays(10),
                    validTo = LocalDateTime.now().plusDays(10),
                    description = "Vendor 20%",
                    countries = listOf("US")
                )
            ),
            checkoutPages = listOf(
                CheckoutPageDto()
            )
        )
    )
}
