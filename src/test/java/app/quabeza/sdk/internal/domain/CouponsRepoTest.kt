/*
 * Tests CouponsRepo and the products service against the fake backend. configured() starts the SDK
 * and fetches the configuration, which supplies the campaign id used in request queries. Checkout
 * configs are requested per domain with campaign and country and cached by that domain. Used
 * demands stay inactive across a resync, test savings seed coupons without a request, and product
 * comparison and search are read from the backend's offers.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.backend
import app.quabeza.sdk.external.QuabezaSdkFacade
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.ui.PageInfoResult
import app.quabeza.sdk.internal.ui.ProductInfo
import app.quabeza.sdk.startSdk
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CouponsRepoTest {

    /**
     * The configuration is fetched before the repo is handed out, so repo calls already know the
     * campaign.
     */
    private fun configured(): CouponsRepo = runBlocking {
        startSdk("example-client", "example-token")
        ClientConfigRepo.fetchConfig()
        Deps.repo.value
    }

    @Test
    fun checkoutConfigComesPerDomainForTheUsersCountryAndIsCachedByDomain() = runBlocking {
        val server = backend
        val repo = configured()
        // The override is set before the first lookup, so the country_code in the request is US.
        Deps.sdkConfig.value.countryCodeOverride = "US"

        val cart = repo.getCheckoutConfig("https://www.shop.example/cart")!!
        assertEquals("#promo-code", cart.checkoutConfig?.selectorCouponInput)
        assertEquals(listOf("SAVE10", "FREESHIP"), cart.coupons.map { it.code })
        assertTrue(server.requests.contains("GET /api/v1/coupon/config/shop.example?campaign_id=summer-campaign&country_code=US"))

        // Another page of the same shop reuses the cached answer; it is no checkout page.
        server.requests.clear()
        assertEquals("", repo.getCheckoutConfig("https://shop.example/products/1")?.checkoutConfig?.selectorCouponInput)
        assertTrue(server.requests.isEmpty())
        assertNull(repo.getCheckoutConfig("https://unknown.example/"))
    }

    @Test
    fun aSyncedDemandIsActiveUntilItsRedirectIsUsedAndStaysSnoozedThroughTheNextSync() = runBlocking {
        backend
        val repo = configured()
        repo.fetchDemands()
        // Demands exist only after fetchDemands; this repo was configured but not yet synced.
        assertTrue(repo.hasActiveDemand("garden.example"))
        val demand = repo.getDemands("garden.example").single()
        assertEquals("https://go.partner.example/r/Garden?ref=QbZ", demand.redirectUrl)

        repo.markAsUsed(demand)
        assertFalse(repo.hasActiveDemand("garden.example"))
        // A fresh sync must not reset the used mark.
        repo.fetchDemands()
        assertFalse(repo.hasActiveDemand("garden.example"))
        // getDemands still returns the used demand; being used only changes hasActiveDemand.
        assertEquals(listOf(demand.redirectUrl), repo.getDemands("garden.example").map { it.redirectUrl })
    }

    @Test
    fun testSavingsSeedSampleCouponsForTheSampleShop() = runBlocking {
        val server = backend
        // startSdk with no arguments leaves out the client credentials used by the other tests.
        startSdk()
        QuabezaSdkFacade.configureTestSavings()
        val seeded = Deps.repo.value.getCheckoutConfig("https://examplesdk.example/")!!
        assertEquals(listOf("EXAMPLESDK10", "EXAMPLESDK15", "EXAMPLESDK20"), seeded.coupons.map { it.code })
        // The seeded coupons come without any request for that domain.
        assertTrue(server.requests.none { it.contains("examplesdk.example") })
    }

    @Test
    fun productsAreComparedByBarcodeAndAlternativesFoundByCategory() = runBlocking {
        backend
        // configured() is called only for its setup; its repo is not needed here.
        configured()
        val page = PageInfoResult(
            pageType = "product",
            productInfo = ProductInfo(name = "Trail Runner 2", barcode = "0001112223334", category = "shoes"),
            url = "https://shop.example/p/trail-runner-2",
        )

        // The page carries a barcode, and the compare call finds offers by it.
        val comparison = Deps.productsService.compareProduct(page)!!
        assertEquals(99.5, comparison.priceAnalysis?.lowestPrice)
        assertEquals(119.99, comparison.priceAnalysis?.highestPrice)
        // The lowest-price flag and the reference flag sit on different offers.
        assertEquals("tr2-shoes", comparison.productOffers.single { it.isLowestPrice == true }.id)
        assertEquals("tr2-shop", comparison.productOffers.single { it.isReferenceProduct == true }.id)
        assertEquals("Shoes", comparison.productOffers.first { it.id == "tr2-shoes" }.merchant?.name)

        val alternatives = Deps.productsService.searchProducts(page)!!
        // Same category (shoes) or same brand (Stride).
        assertEquals(listOf("Road Runner Lite", "Garden Hose 20m"), alternatives.productSearchList.map { it.title })
    }
}
