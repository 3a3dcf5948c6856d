/*
 * Runs the SDK's page state machine inside the example host through HostWithPages, with one test
 * class per case. Each test opens pages whose scripted answers set totals, rejected codes,
 * currency and product data. It then steps the main looper with runUntil until given overlay
 * texts, typed codes, finished pages or machine-end log lines appear. CART and CHECKOUT are both
 * on shop.example, so runs on either try the same three codes.
 */
package app.quabeza.sdk.internal.domain.machine

import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.quabeza.sdk.appContext
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.network.QuabezaClientConfigWorker
import app.quabeza.sdk.internal.data.network.QuabezaDemandsSyncWorker
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Checkout pages of shop.example: its three codes, in order SAVE10, FREESHIP, RABATT5. */
private const val CART = "https://www.shop.example/cart"
/**
 * A second checkout URL on the same shop, so a new Page and a new run can follow one on CART.
 */
private const val CHECKOUT = "https://www.shop.example/checkout"

@RunWith(RobolectricTestRunner::class)
class PageLoadSignalTest {

    @Test
    fun fromTheFirstPageOnEachProductPageGetsItsProductCheck() {
        val host = HostWithPages()
        // The comparison for barcode 0001112223334 marks the Shoes offer as lowest, hence the
        // "Better deal" text.
        host.open("https://shop.example/p/trail-runner-2", Page.product("https://shop.example/p/trail-runner-2", "Trail Runner 2", "0001112223334"))
        host.runUntil { "Better deal at Shoes" in host.texts() }

        host.open("https://garden.example/hose", Page.product("https://garden.example/hose", "Garden Hose 20m", "0004445556667"))
        host.runUntil { "You already have the lowest price" in host.texts() }
        // Two compare posts show the second product page got its own check instead of reusing the
        // first.
        assertEquals(2, host.requests.count { it == "POST /api/v2/products/compare" })
    }
}

@RunWith(RobolectricTestRunner::class)
class ProductPageWithCouponsTest {

    @Test
    fun aProductWithAlternativesButNoCheaperOfferShowsTheShopsCoupons() {
        val host = HostWithPages()
        val url = "https://shop.example/p/trail-runner-3"
        // This product has a category but no cheaper offer, so the popup falls back to the shop's
        // coupons.
        host.open(url, Page(productInfo = """{"pageType":"product","productInfo":{"name":"Trail Runner 3","barcode":"0009990009990","category":"shoes"},"url":"$url"}"""))
        host.runUntil { "3 coupons found" in host.texts() }
    }
}

@RunWith(RobolectricTestRunner::class)
class ComingBackTest {

    @Test
    fun aCouponPageShowsItsCouponsAgainWhenTheUserComesBackToTheApp() {
        val host = HostWithPages()
        // Page() has no total, so its answers make this a page that is not a cart.
        host.open("https://shop.example/deals")
        host.runUntil { "3 coupons found" in host.texts() }
        // The wait runs while the activity is stopped: the overlays must be gone before the user
        // returns.
        host.leaveAndComeBack { host.runUntil { host.overlays().isEmpty() } }
        // The WebView keeps its page without reloading, yet the coupons popup must come back.
        host.runUntil { "3 coupons found" in host.texts() }
    }
}

@RunWith(RobolectricTestRunner::class)
class PageWithoutDataTest {

    @Test
    fun aPageOfAShopWithoutDataShowsNothingOfTheShopBefore() {
        val host = HostWithPages()
        host.open("https://shop.example/about")
        host.runUntil { "3 coupons found" in host.texts() }

        host.open("https://garden.example/")
        // Nothing should appear, so the wait is for the machine's end rather than for a text.
        host.runUntilTheMachineEnds()
        // An empty screen means the shop.example popup did not stay over the other shop's page.
        assertEquals("", host.texts())
    }
}

@RunWith(RobolectricTestRunner::class)
class TryAllStartsCleanTest {

    @Test
    fun aTryAllAfterAFinishedOrAbandonedRunStartsAtTheFirstCodeWithNothingFound() {
        val host = HostWithPages()
        // A finished run that found a saving.
        host.open(CART, Page(total = 100.0, savings = mapOf("SAVE10" to 10.0)))
        host.startTryingAllCodes()
        host.runUntil { "You saved" in host.texts() }
        host.click("Close")

        // A run left after two codes, at the stop confirmation.
        val abandoned = Page(total = 100.0, savings = mapOf("SAVE10" to 10.0))
        host.open(CHECKOUT, abandoned)
        host.startTryingAllCodes()
        // Two typed codes means the run is between codes when it is abandoned.
        host.runUntil { abandoned.entered.size == 2 }
        host.click("Close")
        host.runUntil { "Stop now and apply the best code found so far?" in host.texts() }

        // A cart where no code saves anything.
        val noSavings = Page(total = 100.0)
        // A new query makes a new key in the host's page map, so this cart answers with its own
        // Page.
        host.open("$CART?step=2", noSavings)
        host.startTryingAllCodes()
        host.runUntil { "Trying code" in host.texts() }
        // Code 1 of 3, not code 3: the abandoned run's position is not carried over.
        assertTrue(host.texts(), "Trying code 1 of 3" in host.texts())
        host.runUntil { "You already have the best price!" in host.texts() }
        // All three codes were typed, in the shop's order, and the run ended with no saving.
        assertEquals(listOf("SAVE10", "FREESHIP", "RABATT5"), noSavings.entered)
        // The saving from the first run must not be shown again.
        assertFalse(host.texts(), "You saved" in host.texts())
    }
}

@RunWith(RobolectricTestRunner::class)
class RejectedCodeTest {

    @Test
    fun aRejectedCodeSavesNothingAndTheLoopGoesOn() {
        val host = HostWithPages()
        // SAVE10 makes the page show its coupon error; only FREESHIP lowers the total, by 15.
        val cart = Page(total = 100.0, savings = mapOf("FREESHIP" to 15.0), rejected = setOf("SAVE10"))
        host.open(CART, cart)
        host.startTryingAllCodes()
        host.runUntil { "You saved" in host.texts() }
        // FREESHIP and RABATT5 were still tried after the rejected SAVE10.
        assertEquals(listOf("SAVE10", "FREESHIP", "RABATT5"), cart.entered)
        assertTrue(host.texts(), "15.0" in host.texts())

        // The popup's X ends the run and takes the popup away.
        host.click("Close")
        host.runUntil { host.overlays().isEmpty() }
    }
}

@RunWith(RobolectricTestRunner::class)
class SavedMessageTest {

    @Test
    fun theSavingIsShownUnderACommaLocaleOnACartWithoutACurrencySign() {
        // Under this locale decimals use a comma. The page still writes its total with Locale.US,
        // for example "$85.00".
        Locale.setDefault(Locale.GERMANY)
        val host = HostWithPages()
        // With no currency the page answers the currency script with null.
        val cart = Page(total = 100.0, savings = mapOf("SAVE10" to 15.0), currency = null)
        host.open(CART, cart)
        host.startTryingAllCodes()
        host.runUntil { "You saved" in host.texts() }
        assertTrue(host.texts(), "15.0" in host.texts())
        // The missing currency must not show up as the word null.
        assertFalse(host.texts(), "null" in host.texts())
    }
}

@RunWith(RobolectricTestRunner::class)
class SavingsSoFarTest {

    @Test
    fun theSavingsShownWhileTryingCountFromTheCartsFirstTotal() {
        val host = HostWithPages()
        // SAVE10 saves 11 and FREESHIP saves 15, so FREESHIP is the best so far when code 3 is
        // tried.
        val cart = Page(total = 100.0, savings = mapOf("SAVE10" to 11.0, "FREESHIP" to 15.0))
        host.open(CART, cart)
        host.startTryingAllCodes()
        host.runUntil { cart.entered.size == 3 && "Trying code 3 of 3" in host.texts() }
        // 15.0 is counted from the first total: 100 minus 85.
        assertTrue(host.texts(), "15.0" in host.texts())
        // 4.0 would be 15 minus 11, counted from the previous best code's total instead.
        assertFalse(host.texts(), "4.0" in host.texts())
    }
}

@RunWith(RobolectricTestRunner::class)
class StopTryingTest {

    @Test
    fun stoppingWithASavingAppliesTheBestCodeAndLeavesNoPopup() {
        val host = HostWithPages()
        // The progress popup's own button.
        val cart = Page(total = 100.0, savings = mapOf("SAVE10" to 10.0))
        host.open(CART, cart)
        host.startTryingAllCodes()
        host.runUntil { "Stop and apply savings" in host.texts() }
        host.click("Stop and apply savings")
        // After the other codes, SAVE10 must be typed and applied again, and the popup must close.
        host.runUntil { cart.entered.last() == "SAVE10" && cart.applied == "SAVE10" && host.overlays().isEmpty() }
        // Waiting for the machine's end confirms that nothing changes the applied code or reopens
        // a popup afterwards.
        host.runUntilTheMachineEnds()
        assertEquals("SAVE10", cart.applied)
        assertTrue(host.overlays().isEmpty())

        // The X, then "stop now" on the confirmation.
        val checkout = Page(total = 100.0, savings = mapOf("SAVE10" to 10.0))
        host.open(CHECKOUT, checkout)
        host.startTryingAllCodes()
        host.runUntil { "Stop and apply savings" in host.texts() }
        host.click("Close")
        host.runUntil { "I understand and would like to stop now" in host.texts() }
        host.click("I understand and would like to stop now")
        host.runUntil { checkout.entered.last() == "SAVE10" && checkout.applied == "SAVE10" && host.overlays().isEmpty() }
        host.runUntilTheMachineEnds()
        assertEquals("SAVE10", checkout.applied)
        assertTrue(host.overlays().isEmpty())

        // The X, then "Close" on the confirmation: trying goes on, numbered by the code it tries next.
        val resumed = Page(total = 100.0, savings = mapOf("SAVE10" to 10.0))
        host.open("$CART?step=2", resumed)
        host.startTryingAllCodes()
        host.runUntil { resumed.entered.size == 2 }
        host.click("Close")
        host.runUntil { "I understand and would like to stop now" in host.texts() }
        host.click("Close")
        host.runUntil { "Trying code" in host.texts() }
        // The number shown on the popup after resuming is read from the screen.
        val shown = Regex("Trying code (\\d) of 3").find(host.texts())!!.groupValues[1].toInt()
        val tried = resumed.entered.size
        // The test waits for the next code to be typed before comparing.
        host.runUntil { resumed.entered.size > tried }
        // Shown number n must match the nth code; getOrNull turns an out-of-range number into
        // null, so the assertion fails instead of throwing.
        assertEquals(listOf("SAVE10", "FREESHIP", "RABATT5").getOrNull(shown - 1), resumed.entered.last())
    }
}

@RunWith(RobolectricTestRunner::class)
class DemandRedirectTest {

    @Test
    fun aSyncedDemandRedirectsTheShopOnceAndNotOnTheWayBack() {
        val host = HostWithPages()
        // The host started the SDK without credentials, so they are set here before the workers
        // need them.
        Deps.sdkConfig.value.clientId = "example-client"
        Deps.sdkConfig.value.authToken = "example-token"
        runBlocking {
            // The config worker runs first so the demands sync has a campaign to request.
            assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<QuabezaClientConfigWorker>(appContext).build().doWork())
            assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<QuabezaDemandsSyncWorker>(appContext).build().doWork())
        }

        host.open("https://garden.example/")
        // finishedPages also records pages the SDK loads itself, so the redirect shows up here.
        host.runUntil { "https://go.partner.example/r/Garden?ref=QbZ" in host.finishedPages }
        host.runUntilTheMachineEnds()
        // The partner's link sends the user back to the shop.
        host.open("https://garden.example/")
        host.runUntilTheMachineEnds()
        // Three pages in all: the second visit to the shop finished without another redirect.
        assertEquals(
            listOf("https://garden.example/", "https://go.partner.example/r/Garden?ref=QbZ", "https://garden.example/"),
            host.finishedPages,
        )
    }
}
