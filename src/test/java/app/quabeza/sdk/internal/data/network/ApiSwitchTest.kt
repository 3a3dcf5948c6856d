/*
 * Checks how ClientConfigRepo.fetchConfig steers the rest of the SDK. With the paused client's
 * configuration, demand, checkout and analytics calls reach no server, while configuration fetches
 * still do. A refused fetch must throw and leave the held config object in place.
 */
package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.backend
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.network.model.AnalyticsEventsDto
import app.quabeza.sdk.internal.domain.ClientConfigRepo
import app.quabeza.sdk.startSdk
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiSwitchTest {

    @Test
    fun disableAllSendsEveryCallButTheConfigurationToTheNoOpApi() = runBlocking {
        val server = backend
        startSdk("paused-client", "paused-token")
        ClientConfigRepo.fetchConfig()

        // Missing jitters, privacy link and analytics section get their defaults.
        val config = Deps.sdkConfig.value.dynamicConfig!!
        assertEquals(0L, config.dataRefreshDelayMillis)
        assertEquals(0L, config.configRefreshDelayMillis)
        assertEquals("https://www.examplesdk.example/privacy-policy/", config.privacyPolicyUrl)
        assertEquals(emptyList<String>(), config.analyticsConfig?.disableCategories)

        // The log is cleared so only calls made after the configuration count.
        server.requests.clear()
        Deps.repo.value.fetchDemands()
        assertNull(Deps.repo.value.getCheckoutConfig("https://shop.example/cart"))
        // sendAnalytics still reports OK though nothing was posted, so callers see a success.
        assertEquals(HttpStatusCode.OK, Deps.api.sendAnalytics(AnalyticsEventsDto(emptyList())))
        assertTrue(server.requests.isEmpty())

        ClientConfigRepo.fetchConfig()
        // The configuration call is the only one that still goes out, and it goes out exactly
        // once.
        assertEquals(listOf("GET /api/v1/client/configuration"), server.requests)
    }

    @Test
    fun aRefusedConfigurationLeavesTheHeldConfigAsItWas() = runBlocking {
        backend
        startSdk()
        val before = Deps.sdkConfig.value.dynamicConfig
        // The credentials are set on the held config instead of through startSdk, so the wrong
        // token is the one fetchConfig sends.
        Deps.sdkConfig.value.clientId = "example-client"
        Deps.sdkConfig.value.authToken = "wrong-token"
        try {
            ClientConfigRepo.fetchConfig()
            fail("a 401 must not pass as a configuration")
        } catch (expected: Exception) {
        }
        // assertSame checks identity, so even an equal replacement object would fail.
        assertSame(before, Deps.sdkConfig.value.dynamicConfig)
    }
}
