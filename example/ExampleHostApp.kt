package example

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.work.WorkInfo
import androidx.work.testing.WorkManagerTestInitHelper
import app.quabeza.sdk.external.QuabezaSdkFacade
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.local.QuabezaDatabase
import app.quabeza.sdk.internal.data.network.QuabezaDemandsSyncWorker
import androidx.viewpager2.widget.ViewPager2
import app.quabeza.sdk.R
import app.quabeza.sdk.startSdk
import app.quabeza.sdk.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandInBackend

/**
 * Runs the example host app under Robolectric, the Android host here, against the stand-in
 * backend. It plays the parts Android plays on a device (starting the SDK's provider with the app,
 * running scheduled work, finishing a page load in the WebView) and prints what the SDK did.
 * Start it with: mvn -B test -Dtest=ExampleHostApp
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostApp {

    @Test
    fun run() {
        val backend = StandInBackend().start()
        System.setProperty("quabeza.api.url", backend.url)
        val app = RuntimeEnvironment.getApplication()
        // Installs WorkManager's test driver with a synchronous executor and creates the SDK's
        // ContentProvider.
        startSdk()
        // What the host app's package brings on a device: a label and an icon.
        app.applicationInfo.labelRes = android.R.string.untitled
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, ColorDrawable(Color.BLUE))

        println("== The host app starts and sets the SDK up (stand-in backend at ${backend.url})")
        // setup() runs onCreate, which registers the hooks and calls setup.
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
        // Setup stores the client id asynchronously, so the test waits for the preference rather
        // than assuming it is there.
        waitUntil { Deps.sdkPreferences.getString("client_id", null) != null }

        println("== The host asks for fresh data; WorkManager runs the scheduled sync")
        QuabezaSdkFacade.refreshData()
        val workManager = Deps.workManager.value!!
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        waitUntil { workManager.getWorkInfosForUniqueWork("config-sync-worker").get().isNotEmpty() }
        val sync = workManager.getWorkInfosForUniqueWork("config-sync-worker").get().single()
        // Periodic work runs under the test driver only when both its constraints and its period
        // delay are marked as met.
        driver.setAllConstraintsMet(sync.id)
        driver.setPeriodDelayMet(sync.id)
        // The config sync enqueues the demands sync, which is found by its class-name tag.
        waitUntil { workManager.getWorkInfosByTag(QuabezaDemandsSyncWorker::class.java.name).get().isNotEmpty() }
        val demandsSync = workManager.getWorkInfosByTag(QuabezaDemandsSyncWorker::class.java.name).get().single()
        // Only the constraints are released here, and the test then waits until that work has
        // succeeded.
        driver.setAllConstraintsMet(demandsSync.id)
        waitUntil { workManager.getWorkInfoById(demandsSync.id).get()?.state == WorkInfo.State.SUCCEEDED }

        val config = Deps.sdkConfig.value.dynamicConfig
        println("config: campaign=${config?.campaignId} analytics=${config?.analyticsUrlPath} overrides=${config?.overrides?.keys}")
        val database = QuabezaDatabase.instance(app, Deps.repo.value)
        // The DAO calls suspend, so they run inside runBlocking.
        println("rows: config=${runBlocking { database.configDao().get() }?.campaignId} demands=${runBlocking { database.demandDao().count() }}")

        println("== The WebView finishes loading a checkout page of shop.example")
        val page = "https://www.shop.example/cart"
        host.webView.loadUrl(page)
        // The test raises the finished-page event itself, as WebView would after the load on a
        // device.
        host.webView.webViewClient.onPageFinished(host.webView, page)
        waitUntil { backend.requests.any { it.startsWith("GET /api/v1/coupon/config/shop.example") } }
        runBlocking { Deps.repo.value.getCheckoutConfig(page) }?.let { data ->
            println("coupons for shop.example: " + data.coupons.joinToString { "${it.code} (${it.description})" })
            println("checkout page: coupon input ${data.checkoutConfig?.selectorCouponInput}, total ${data.checkoutConfig?.selectorOrderTotalElement}")
        }

        println("== The host opens the SDK's onboarding")
        host.openOnboarding()
        // The shadow records the started intent instead of launching it, so the onboarding
        // activity is built by hand from that intent.
        val intent = shadowOf(host).nextStartedActivity
        println("started: ${intent.component?.className}")
        val onboarding = Robolectric.buildActivity(intent.component!!.className.let { Class.forName(it) as Class<android.app.Activity> }, intent).setup().get()
        println("onboarding slides: ${onboarding.findViewById<ViewPager2>(R.id.viewPager).adapter?.itemCount}")

        println("== Requests the backend got")
        backend.requests.forEach { println("  $it") }
        // The backend is closed last, after its request log has been printed.
        backend.close()
    }
}
