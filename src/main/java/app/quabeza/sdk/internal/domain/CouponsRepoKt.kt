/*
 * Adds a fixed domain entry to the checkout config cache, with one default checkout page and three
 * US-only coupons. Each coupon is valid from ten days before to ten days after the call.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.data.network.model.CouponDto
import java.time.LocalDateTime
import unnamed.CheckoutPageDto
import unnamed.DomainDataDto

internal fun CouponsRepo.seedCoupons() {
    val checkoutPageDto = CheckoutPageDto()
    // Each coupon reads now() separately, so the window bounds differ by the time between calls.
    val coupon1 = CouponDto(
        id = "id1",
        code = "EXAMPLESDK10",
        startDate = LocalDateTime.now().minusDays(10),
        endDate = LocalDateTime.now().plusDays(10),
        description = "ExampleSdk 10%",
        validCountriesCodes = listOf("US")
    )
    val coupon2 = CouponDto(
        id = "id2",
        code = "EXAMPLESDK15",
        startDate = LocalDateTime.now().minusDays(10),
        endDate = LocalDateTime.now().plusDays(10),
        description = "ExampleSdk 15%",
        validCountriesCodes = listOf("US")
    )
    val coupon3 = CouponDto(
        id = "id3",
        code = "EXAMPLESDK20",
        startDate = LocalDateTime.now().minusDays(10),
        endDate = LocalDateTime.now().plusDays(10),
        description = "ExampleSdk 20%",
        validCountriesCodes = listOf("US")
    )

    val seedDomain = "examplesdk.example"
    val domainData = DomainDataDto.DomainDataV1Dto(
        rootDomain = seedDomain,
        checkoutPages = listOf(checkoutPageDto),
        coupons = listOf(coupon1, coupon2, coupon3)
    )
    // Cached under the same string as rootDomain, so a lookup by that domain returns this entry.
    checkoutConfigCache.put(seedDomain, domainData)
}
