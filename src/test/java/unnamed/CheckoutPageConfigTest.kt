package unnamed

import app.quabeza.sdk.internal.data.network.model.CouponDto
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CheckoutPageConfigTest {

    private val start = LocalDateTime.of(2026, 1, 1, 0, 0)
    private val end = LocalDateTime.of(2026, 12, 31, 23, 59)

    /**
     * The CouponDto takes end before start as positional arguments, and the coupon test checks
     * that they come out the right way round.
     */
    private val domainData = DomainDataDto.DomainDataV1Dto(
        image = "https://img.example/shop.png",
        rootDomain = "shop.example",
        brandName = "Shop",
        checkoutPages = listOf(
            CheckoutPageDto(path = "/cart,/checkout", rootDomain = "shop.example", delayAfterCouponMs = 300,
                reloadOnApply = true, selectorCouponInput = "#code", selectorOrderTotalElement = ".total"),
            CheckoutPageDto(path = "/checkout", rootDomain = "shop.example", delayAfterCouponMs = 900,
                delayBetweenCouponMs = 200, reloadOnRemove = true, selectorCouponInput = "input.promo"),
            CheckoutPageDto(path = "/account", rootDomain = "shop.example", delayAfterCouponMs = 5000,
                selectorCouponInput = "#never"),
            CheckoutPageDto(path = "/checkout", rootDomain = "other.example", selectorCouponInput = "#other"),
        ),
        coupons = listOf(CouponDto("c1", "SAVE10", end, start, "https://shop.example/c", "Shop.Example", "10% off", listOf("US"))),
    )

    @Test
    fun matchingCheckoutPagesMergeIntoOneConfig() {
        val config = domainData.toDomainData("https://www.shop.example/checkout?step=2")!!.checkoutConfig!!

        // 900 comes from the second page over the first's 300, and 200 from the only page that
        // sets it.
        assertEquals(900, config.delayAfterCouponMs)
        assertEquals(200, config.delayBetweenCouponMs)
        // Each flag is set by a different page, and both survive the merge.
        assertEquals(true, config.reloadOnApply)
        assertEquals(true, config.reloadOnRemove)
        // Selectors of the matching pages are joined with a comma in list order; .total comes from
        // the only page that has one.
        assertEquals("#code,input.promo", config.selectorCouponInput)
        assertEquals(".total", config.selectorOrderTotalElement)
        assertEquals("shop.example", config.brandDomain)
    }

    @Test
    fun pageWithoutMatchingPathGetsAnEmptyConfigAndOtherDomainsGetNothing() {
        // /products/1 matches no path, yet a config still comes back, with an empty selector and a
        // delay of 0.
        val config = domainData.toDomainData("https://shop.example/products/1")!!.checkoutConfig!!
        assertEquals("", config.selectorCouponInput)
        assertEquals(0, config.delayAfterCouponMs)

        // A checkout page that names other.example does not make that domain's URLs resolve
        // against this data.
        assertNull(domainData.toDomainData("https://other.example/checkout"))
    }

    @Test
    fun couponsKeepTheirDatesAndLinks() {
        // A page that is not a checkout page still carries the domain's coupons.
        val coupon = domainData.toDomainData("https://shop.example/cart")!!.coupons.single()

        assertEquals("SAVE10", coupon.code)
        assertEquals(start, coupon.startDate)
        assertEquals(end, coupon.endDate)
        assertEquals("https://shop.example/c", coupon.clickUrl)
        // The DTO says "Shop.Example", yet the coupon comes out with "shop.example".
        assertEquals("shop.example", coupon.brandDomain)
        assertEquals("10% off", coupon.description)
        // The image comes from the domain data, not from the coupon.
        assertEquals("https://img.example/shop.png", coupon.brandImageUrl)
        assertEquals(listOf("US"), coupon.validCountriesCodes)
    }
}
