/*
 * Sends the SDK's requests to its backend with Ktor and turns the JSON replies into DTOs. Three
 * HTTP clients share the same setup and differ only in their path prefix: none, "api/v1/" or
 * "api/v2/". Each overridden CsdkApi call picks one of them, adds its own headers or query
 * parameters from sdkConfig, and sends the request. It then either deserializes the body or, for
 * analytics, returns only the status code. The per-device headers are read from sdkConfig each
 * time a request is built, so the config must be available before the first call.
 */
package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.data.network.model.AnalyticsEventsDto
import app.quabeza.sdk.internal.data.network.model.CompareProductRequestDto
import app.quabeza.sdk.internal.data.network.model.ConfigContentDto
import app.quabeza.sdk.internal.data.network.model.DemandDto
import app.quabeza.sdk.internal.data.network.model.PageInfoDto
import app.quabeza.sdk.internal.data.network.model.ProductCompareMetaDto
import app.quabeza.sdk.internal.data.network.model.ProductCompareResponseDto
import app.quabeza.sdk.internal.data.network.model.ProductMetaDto
import app.quabeza.sdk.internal.data.network.model.ProductSearchResponseDto
import app.quabeza.sdk.internal.data.network.model.SearchAlternateProductsRequestDto

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.compression.ContentEncoding
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.Url
import io.ktor.http.contentType
import io.ktor.http.path
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.reflect.TypeInfo

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import unnamed.DomainDataDto

internal class CsdkApiImplementation : CsdkApi() {

    /**
     * Lazy, so Deps.sdkConfig is not read while the clients are being built. It is first read when
     * a request is built or a method reads a config field.
     */
    private val sdkConfig: SdkConfig by lazy { Deps.sdkConfig.value }

    /**
     * The backend's address. The system property "quabeza.api.url" (for example a local stand-in
     * backend) replaces the default host.
     */
    private val apiUrl = Url(System.getProperty("quabeza.api.url") ?: "https://api.sdk.example")

    /**
     * Has no path prefix, so a request path must already carry its API version. sendAnalytics is
     * its only user here.
     */
    private val baseClient = HttpClient(Android) {
        engine {
            // 30 seconds becomes 30000 milliseconds, converted to Int as the engine expects.
            connectTimeout = 30.toDuration(DurationUnit.SECONDS).inWholeMilliseconds.toInt()
            socketTimeout = 30.toDuration(DurationUnit.SECONDS).inWholeMilliseconds.toInt()
        }

        install(Logging) {
            // Log output is discarded
            logger = object : Logger {
                override fun log(message: String) {}
            }
            // Every level is logged, but the logger above drops each message, so nothing is
            // output.
            level = LogLevel.ALL
        }

        install(ContentEncoding) {
            gzip()
            deflate()
        }

        // Every request gets protocol, host and port from apiUrl. If the property's URL names no
        // port, Url fills in the protocol's default port.
        defaultRequest {
            url {
                protocol = apiUrl.protocol
                host = apiUrl.host
                port = apiUrl.port
                header("sdk-version", "android/2.0.0-beta02")
                header("app-version", "android/${sdkConfig.context.getAppVersionName()}")
                // All three header values are computed when each request is built, from the
                // current sdkConfig.
                header("device-id", sdkConfig.installationId)
            }
            contentType(ContentType.Application.Json)
        }

        install(ContentNegotiation) {
            // Bodies sent with setBody and read with body() go through this `json` instance, so
            // its settings decide which fields are accepted.
            json(json)
        }
    }

    private val clientV1 = HttpClient(Android) {
        engine {
            connectTimeout = 30.toDuration(DurationUnit.SECONDS).inWholeMilliseconds.toInt()
            socketTimeout = 30.toDuration(DurationUnit.SECONDS).inWholeMilliseconds.toInt()
        }

        install(Logging) {
            // Log output is discarded
            logger = object : Logger {
                override fun log(message: String) {}
            }
            level = LogLevel.ALL
        }

        install(ContentEncoding) {
            gzip()
            deflate()
        }

        defaultRequest {
            url {
                protocol = apiUrl.protocol
                host = apiUrl.host
                port = apiUrl.port
                // The trailing slash matters. A relative path such as "client/configuration" is
                // added after it, giving /api/v1/client/configuration.
                path("api/v1/")
                header("sdk-version", "android/2.0.0-beta02")
                header("app-version", "android/${sdkConfig.context.getAppVersionName()}")
                header("device-id", sdkConfig.installationId)
            }
            contentType(ContentType.Application.Json)
        }

        install(ContentNegotiation) {
            json(json)
        }
    }

    private val clientV2 = HttpClient(Android) {
        engine {
            connectTimeout = 30.toDuration(DurationUnit.SECONDS).inWholeMilliseconds.toInt()
            socketTimeout = 30.toDuration(DurationUnit.SECONDS).inWholeMilliseconds.toInt()
        }

        install(Logging) {
            // Log output is discarded
            logger = object : Logger {
                override fun log(message: String) {}
            }
            level = LogLevel.ALL
        }

        install(ContentEncoding) {
            gzip()
            deflate()
        }

        defaultRequest {
            url {
                protocol = apiUrl.protocol
                host = apiUrl.host
                port = apiUrl.port
                // Likewise, "products/compare" resolves to /api/v2/products/compare.
                path("api/v2/")
                header("sdk-version", "android/2.0.0-beta02")
                header("app-version", "android/${sdkConfig.context.getAppVersionName()}")
                header("device-id", sdkConfig.installationId)
            }
            contentType(ContentType.Application.Json)
        }

        install(ContentNegotiation) {
            json(json)
        }
    }

    /**
     * Sends the auth token under both "client-token" and "auth-token". The reply is decoded as
     * ConfigContentDto.
     */
    override suspend fun getConfig() = clientV1.get("client/configuration") {
        headers {
            append("client-id", sdkConfig.clientId)
            append("client-token", sdkConfig.authToken)
            append("auth-token", sdkConfig.authToken)
        }
    }.body<ConfigContentDto>()

    /**
     * Returns only the status and never reads the body. A path from dynamicConfig takes over when
     * one is set. Otherwise the fallback path carries its own "api/v1" because baseClient adds no
     * prefix.
     */
    override suspend fun sendAnalytics(dto: AnalyticsEventsDto): HttpStatusCode {
        return baseClient.post(sdkConfig.dynamicConfig?.analyticsUrlPath
            ?: "api/v1/analytics/event") {
          setBody(dto)
        }.status
    }

    override suspend fun fetchDataList(): MultiDataResponse<DemandDto, PageInfoDto> {
        return clientV2.get("demand/" + sdkConfig.campaignKey) {
            url {
                // The query parameter is added only when an override is set. This call names it
                // "country_codes", while fetchDomainData uses "country_code".
                sdkConfig.countryCodeOverride?.let { parameters.append("country_codes", it) }
            }
        }.body()
    }

    /**
     * The caller chooses both the path under api/v2/ and the runtime TypeInfo. Body decoding then
     * knows the generic arguments that MultiDataResponse<*, *> cannot carry. No client headers or
     * query parameters are added.
     */
    override suspend fun fetchTypedList(path: String, typeInfo: TypeInfo): MultiDataResponse<*, *> {
        val response = clientV2.get(path)
        return response.body(typeInfo)
    }

    /**
     * The domain is placed into the path as it stands. For example, a domain of "shop.test" gives
     * /api/v1/coupon/config/shop.test.
     */
    override suspend fun fetchDomainData(domain: String): DomainDataDto = clientV1.get(
        "coupon/config/$domain"
    ) {
        url {
            // Each parameter is appended only when its value is non-null, so a config with neither
            // sends the bare path.
            sdkConfig.campaignKey?.let { parameters.append("campaign_id", it) }
            sdkConfig.countryCodeOverride?.let { parameters.append("country_code", it) }
        }
    }.body()

    /**
     * Sends the client id and token but no "auth-token" header, unlike getConfig. The request DTO
     * is serialized as JSON.
     */
    override suspend fun compareProducts(dto: CompareProductRequestDto): SingleDataResponse<ProductCompareResponseDto, ProductCompareMetaDto> {
        val response = clientV2.post("products/compare") {
            headers {
                append("client-id", sdkConfig.clientId)
                append("client-token", sdkConfig.authToken)
            }
            setBody(dto)
        }
        return response.body()
    }

    /**
     * Builds the same headers and JSON body as compareProducts. The reply is decoded as a list
     * response with product metadata.
     */
    override suspend fun searchAlternateProducts(dto: SearchAlternateProductsRequestDto): MultiDataResponse<ProductSearchResponseDto, ProductMetaDto> {
        val response = clientV2.post("products/alternatives") {
            headers {
                append("client-id", sdkConfig.clientId)
                append("client-token", sdkConfig.authToken)
            }
            setBody(dto)
        }
        return response.body()
    }
}
