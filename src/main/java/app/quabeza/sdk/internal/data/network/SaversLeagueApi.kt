/*
 * Builds three Ktor clients on the Android engine that all target one HTTPS host and differ only
 * in their default path prefix: none for analytics, api/v1/ and api/v2/ for the rest. Each client
 * is set up in the same order: engine timeouts, logging, a default request that sets host, path
 * prefix, bearer token and JSON content type, then JSON content negotiation. The SDK config is
 * resolved lazily from Deps and read while requests are built, supplying the token, campaign id,
 * country code and client id. The suspend methods post analytics or fetch and deserialize
 * configuration, demand, paged and brand data.
 */
package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.data.network.model.AnalyticsEventsDto
import app.quabeza.sdk.internal.data.network.model.ConfigContentDto
import app.quabeza.sdk.internal.data.network.model.DemandDto
import app.quabeza.sdk.internal.data.network.model.PageInfoDto
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.engine.android.Android
import io.ktor.client.engine.android.AndroidEngineConfig
import io.ktor.client.plugins.DefaultRequest.DefaultRequestBuilder
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HeadersBuilder
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.contentType
import io.ktor.http.path
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.reflect.TypeInfo
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import unnamed.DomainDataDto

/**
 * Callers reach the backend only through the suspend methods at the bottom, since every builder
 * and installer above them is private.
 */
internal class SaversLeagueApi(defaultHost: String) {
    /**
     * The lazy sdkConfig delegates here, so Deps is first queried on the first read of
     * sdkConfig.value, not when this class is constructed.
     */
    private fun provideSdkConfig(): SdkConfig = Deps.i()
    private fun applyHostUrl(builder: URLBuilder) {
        builder.protocol = URLProtocol.HTTPS
        builder.host = "api.backend.example"
    }
    /**
     * Default request for the analytics client: relative paths sent with it resolve against the
     * bare host, so they must carry their own api/v1/ prefix, as the fallback analytics path does.
     */
    private fun applyDefaultRequest(builder: DefaultRequestBuilder) {
        builder.url { applyHostUrl(this) }
        builder.bearerAuth(sdkConfig.value.a())
        builder.contentType(ContentType.Application.Json)
    }
    private fun configureBaseClient(config: HttpClientConfig<AndroidEngineConfig>) {
        installEngine(config)
        installLogging(config)
        config.defaultRequest { applyDefaultRequest(this) }
        installContentNegotiation(config)
    }

    /**
     * Matches configureBaseClient step for step; only the default request differs, adding the
     * api/v1/ prefix.
     */
    private fun configureV1Client(config: HttpClientConfig<AndroidEngineConfig>) {
        installEngine(config)
        installLogging(config)
        config.defaultRequest { applyV1DefaultRequest(this) }
        installContentNegotiation(config)
    }
    private fun applyV1Url(builder: URLBuilder) {
        builder.protocol = URLProtocol.HTTPS
        builder.host = "api.backend.example"
        // With this prefix, getConfig's "client/configuration" resolves to
        // api/v1/client/configuration on the configured host.
        builder.path("api/v1/")
    }
    private fun applyV1DefaultRequest(builder: DefaultRequestBuilder) {
        builder.url { applyV1Url(this) }
        builder.bearerAuth(sdkConfig.value.a())
        builder.contentType(ContentType.Application.Json)
    }

    private fun configureV2Client(config: HttpClientConfig<AndroidEngineConfig>) {
        installEngine(config)
        installLogging(config)
        config.defaultRequest { applyV2DefaultRequest(this) }
        installContentNegotiation(config)
    }
    private fun applyV2Url(builder: URLBuilder) {
        builder.protocol = URLProtocol.HTTPS
        builder.host = "api.backend.example"
        builder.path("api/v2/")
    }
    private fun applyV2DefaultRequest(builder: DefaultRequestBuilder) {
        builder.url { applyV2Url(this) }
        builder.bearerAuth(sdkConfig.value.a())
        builder.contentType(ContentType.Application.Json)
    }

    private fun addCountryCodeParam(urlBuilder: URLBuilder, defaultUrl: URLBuilder): URLBuilder {
        // Add the country code parameter only if it's set
        sdkConfig.value.c()?.let { countryCode ->
            urlBuilder.parameters.append("country_codes", countryCode)
        }
        return urlBuilder
    }

    /**
     * Appends campaign_id and country_code each only when its config value is non-null, so with
     * neither set the URL gains no query parameters; the key here is the singular country_code,
     * unlike country_codes in addCountryCodeParam.
     */
    private fun addCampaignParams(urlBuilder: URLBuilder, defaultUrl: URLBuilder): URLBuilder {
        sdkConfig.value.b()?.let { campaignId ->
            urlBuilder.parameters.append("campaign_id", campaignId)
        }
        sdkConfig.value.c()?.let { countryCode ->
            urlBuilder.parameters.append("country_code", countryCode)
        }
        return urlBuilder
    }

    private fun configureEngine(config: AndroidEngineConfig) {
        // 30 seconds converts to 30000 milliseconds, narrowed to Int because the Android engine
        // takes both timeouts as Int milliseconds.
        config.connectTimeout = 30.toDuration(DurationUnit.SECONDS).inWholeMilliseconds.toInt()
        config.socketTimeout = 30.toDuration(DurationUnit.SECONDS).inWholeMilliseconds.toInt()
    }
    private fun addClientHeaders(request: HttpRequestBuilder, headersBuilder: HeadersBuilder) {
        // Falls back to an empty client-id value when the stored string is missing or null, so the
        // header is always appended.
        request.headers.append("client-id", sdkConfig.value.c.value.getString("client_id", "") ?: "")
        request.headers.append("auth-token", sdkConfig.value.a())
    }

    /**
     * Declared before the clients; its value is only read when a request or one of its builders
     * needs config values.
     */
    private val sdkConfig = lazy { provideSdkConfig() }

    private fun installEngine(config: HttpClientConfig<AndroidEngineConfig>) {
        config.engine { configureEngine(this) }
    }

    /**
     * Level ALL makes the plugin produce messages for every request and response, but this logger
     * drops each one, so nothing reaches any output.
     */
    private fun configureLogging(config: Logging.Config) {
        config.logger = object : Logger {
            override fun log(message: String) {
                // Log messages are discarded.
            }
        }
        config.level = LogLevel.ALL
    }

    private fun installLogging(config: HttpClientConfig<AndroidEngineConfig>) {
        config.install(Logging) { configureLogging(this) }
    }

    private fun configureContentNegotiation(config: ContentNegotiation.Config) {
        config.json(json)
    }

    private fun installContentNegotiation(config: HttpClientConfig<AndroidEngineConfig>) {
        config.install(ContentNegotiation) { configureContentNegotiation(this) }
    }

    /**
     * Each HttpClient runs its configure block at construction, so all three clients are built
     * when this class is instantiated.
     */
    private val analyticsClient = HttpClient(Android) { configureBaseClient(this) }

    // API client for v1
    private val apiV1Client = HttpClient(Android) { configureV1Client(this) }

    // API client for v2
    private val apiV2Client = HttpClient(Android) { configureV2Client(this) }


    /**
     * A non-null configured path overrides the fallback; since this client has no path prefix, the
     * fallback spells out api/v1/ itself.
     */
    suspend fun sendAnalyticsEvent(dto: AnalyticsEventsDto): HttpResponse =
        analyticsClient.post(sdkConfig.value.b?.d ?: "api/v1/analytics/event") { setBody(dto) }

    /**
     * addClientHeaders adds client-id and auth-token on top of the bearer Authorization header set
     * by the default request.
     */
    suspend fun getConfig(): ConfigContentDto =
        apiV1Client.get("client/configuration") { headers { addClientHeaders(this@get, this) } }.body()

    suspend fun getOnDemandRedirects(): DataResponse<DemandDto, PageInfoDto> =
        apiV2Client.get("demand/" + sdkConfig.value.b()) { url { addCountryCodeParam(this, it) } }.body()

    /**
     * The caller's TypeInfo supplies the concrete type arguments for deserialization, which the
     * star-projected return type cannot; a relative path resolves against the api/v2/ default URL.
     */
    suspend fun getNextPageData(path: String, typeInfo: TypeInfo): DataResponse<*, *> =
        apiV2Client.get(path).body<DataResponse<*, *>>(typeInfo)

    suspend fun getBrand(brand: String) : DomainDataDto =
        apiV1Client.get("coupon/config/${brand}") {
            url { addCampaignParams(this, it) }
        }.body<DomainDataDto>()

}
