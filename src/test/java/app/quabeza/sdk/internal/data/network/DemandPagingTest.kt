/*
 * Runs fetchDemands twice against one database. The first run uses a country override, which adds
 * a country_codes query and gets a single page. The second run starts from a next-page URL put in
 * the shared preferences, as a stopped sync would leave it. It must resume there rather than at
 * page 1, and it must clear the key once the last page is in.
 */
package app.quabeza.sdk.internal.data.network

import androidx.core.content.edit
import app.quabeza.sdk.appContext
import app.quabeza.sdk.backend
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.local.QuabezaDatabase
import app.quabeza.sdk.internal.domain.ClientConfigRepo
import app.quabeza.sdk.startSdk
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DemandPagingTest {

    @Test
    fun countryOverrideNarrowsTheDemandsAndAnInterruptedSyncResumesFromTheStoredPage() = runBlocking {
        val server = backend
        startSdk("example-client", "example-token")
        ClientConfigRepo.fetchConfig()
        // The same database serves both runs, so the second count includes rows from the first.
        val demandDao = QuabezaDatabase.instance(appContext, Deps.repo.value).demandDao()

        // Germany: shoes.example (DE) and garden.example (any country), one page.
        Deps.sdkConfig.value.countryCodeOverride = "DE"
        Deps.repo.value.fetchDemands()
        assertEquals(
            listOf("GET /api/v2/demand/summer-campaign?country_codes=DE"),
            server.requests.filter { it.contains("/demand/") },
        )
        // Two rows, shoes.example and garden.example, from the one filtered page.
        assertEquals(2, demandDao.count())

        // A sync stopped after page 1 goes on from the stored page 2 to the last page.
        Deps.sdkConfig.value.countryCodeOverride = null
        // The stored value is a path, not a full URL, and fetchDemands requests it as given.
        Deps.sdkPreferences.edit { putString("demands_next_page_url", "/api/v2/demand/summer-campaign?page=2") }
        server.requests.clear()
        Deps.repo.value.fetchDemands()
        assertEquals(
            listOf("GET /api/v2/demand/summer-campaign?page=2", "GET /api/v2/demand/summer-campaign?page=3"),
            server.requests.filter { it.contains("/demand/") },
        )
        // toys.example joins shoes.example and garden.example, which page 2 stores again.
        assertEquals(3, demandDao.count())
        assertNull(Deps.sdkPreferences.getString("demands_next_page_url", null))
    }
}
