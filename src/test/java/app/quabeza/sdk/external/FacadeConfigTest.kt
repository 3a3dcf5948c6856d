package app.quabeza.sdk.external

import app.quabeza.sdk.backend
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.domain.ClientConfigRepo
import app.quabeza.sdk.startSdk
import app.quabeza.sdk.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FacadeConfigTest {

    @Test
    fun campaignCountryAndOnboardingFollowTheFetchedConfig() = runBlocking {
        // Reading the backend starts it and points the API URL at it before the SDK starts.
        val server = backend
        startSdk()
        QuabezaSdkFacade.setup(QuabezaSdkFacade.Config(authToken = "example-token", clientId = "example-client"))
        // Setup stores the client id asynchronously, so the fetch waits until it is stored.
        waitUntil { Deps.sdkPreferences.getString("client_id", null) == "example-client" }
        // fetchConfig suspends, which is why the test body runs in runBlocking.
        ClientConfigRepo.fetchConfig()

        assertEquals("summer-campaign", QuabezaSdkFacade.campaignId)
        assertTrue(QuabezaSdkFacade.isOnboardingAvailable())

        // The host's campaign key picks the matching override, whatever its case.
        QuabezaSdkFacade.onExternalMarketingCampaignKeyReceived("Partner-Newsletter")
        assertEquals("newsletter-campaign", QuabezaSdkFacade.campaignId)

        QuabezaSdkFacade.countryCodeOverride = "DE"
        Deps.repo.value.fetchDemands()
        // The request carries both the overridden campaign and the country code set on the facade.
        assertTrue(server.requests.contains("GET /api/v2/demand/newsletter-campaign?country_codes=DE"))

        QuabezaSdkFacade.refreshData()
        val workManager = Deps.workManager.value!!
        // Only the enqueuing of the sync is checked; the test never runs the work.
        waitUntil { workManager.getWorkInfosForUniqueWork("config-sync-worker").get().isNotEmpty() }
    }
}
