package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.utils.SLog
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.android.Android
import io.ktor.client.engine.android.AndroidEngineConfig
import io.ktor.client.plugins.cache.HttpCache
import io.ktor.client.plugins.cache.storage.CacheStorage
import io.ktor.client.plugins.compression.ContentEncoding
import io.ktor.client.plugins.compression.ContentEncodingConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.LoggingConfig
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.path
import io.ktor.serialization.kotlinx.json.json
import kotlin.time.Duration.Companion.seconds

/**
 * HTTP client provider for SDK network requests.
 *
 * Configures Ktor HTTP client with:
 * - Content encoding (gzip/deflate) for response decompression
 * - HTTP logging (full logging when enabled, headers only otherwise)
 * - HTTP caching with provided cache storage
 * - Default request configuration (base URL, headers, content type)
 * - Content negotiation (JSON serialization)
 */
object HttpClientProvider {
    /**
     * Lazy so Deps.sdkConfig() is resolved when headers are first built, not when this object
     * loads.
     */
    private val sdkConfigLazy =
        lazy {
            Deps.sdkConfig()
        }

    /**
     * Helper function to configure logging plugin.
     */
    private fun configureLoggingPlugin(config: LoggingConfig) {
        config.logger =
            object : Logger {
                override fun log(message: String) {
                    SLog.debug(message)
                }
            }
        // Even with logging off, HEADERS still sends every request and response header, including
        // device-id, to SLog.debug.
        config.level = if (isLoggingEnabled()) LogLevel.ALL else LogLevel.HEADERS
    }

    /**
     * Helper function to configure content negotiation plugin.
     */
    private fun configureContentNegotiation(config: ContentNegotiationConfig) {
        config.json(sdkJson())
    }

    /**
     * Helper function to install logging plugin and add it to config.
     */
    fun installLogging(config: HttpClientConfig<*>) {
        config.install(Logging) {
            configureLoggingPlugin(this)
        }
    }

    /**
     * Helper function to install content negotiation plugin and add it to config.
     */
    fun installContentNegotiation(config: HttpClientConfig<*>) {
        config.install(ContentNegotiation) {
            configureContentNegotiation(this)
        }
    }

    // ============================================================
    // Общие helper-функции для V1 и V2
    // ============================================================

    /**
     * Getter для sdkConfig (lazy инициализация).
     */
    fun getSdkConfig(): SdkConfig = sdkConfigLazy.value

    /**
     * Helper function to configure encoding plugin (gzip, deflate) - для V1 и поддержка для V2.
     */
    private fun configureEncoding(config: ContentEncodingConfig) {
        config.gzip()
        config.deflate()
    }

    /**
     * Helper function to configure cache plugin - общая для V1 и V2.
     */
    private fun configureCache(storage: CacheStorage, config: HttpCache.Config) {
        // Only the public store is replaced. Responses Ktor treats as private go to the plugin's
        // own private storage, not this one.
        config.publicStorage(storage)
    }

    /**
     * Helper function to configure default request - базовая для V1 и V2.
     */
    private fun configureBaseUrl(builder: io.ktor.client.plugins.DefaultRequest.DefaultRequestBuilder, url: io.ktor.http.URLBuilder) {
        // The host and the sdk-version literal are repeated in configureUrlV1 and configureUrlV2,
        // so change all three together.
        url.protocol = io.ktor.http.URLProtocol.HTTPS
        url.host = "api.sdk-backend.example"
        builder.header("sdk-version", "android/2.1.1")
        // For example, appVersion() "3.4.0" sends app-version "android/3.4.0".
        builder.header("app-version", "android/${getSdkConfig().appVersion()}")
        builder.header("device-id", getSdkConfig().deviceId())
    }

    /**
     * No base path is set here, so relative request paths resolve directly under the host root.
     */
    private fun configureDefaultRequest(builder: io.ktor.client.plugins.DefaultRequest.DefaultRequestBuilder) {
        builder.url {
            configureBaseUrl(builder, this)
        }
        // The default Content-Type is JSON; requests with another body type must set their own.
        builder.contentType(ContentType.Application.Json)
    }

    /**
     * Helper function to configure Android engine.
     */
    private fun configureAndroidEngine(config: AndroidEngineConfig) {
        // Configure connection and socket timeouts
        config.connectTimeout = 30.seconds.inWholeMilliseconds.toInt()
        // 30 s is 30000 ms, well within Int range. It applies to both connecting and reading.
        config.socketTimeout = 30.seconds.inWholeMilliseconds.toInt()
    }

    /**
     * Helper function to configure engine.
     */
    fun configureEngine(config: HttpClientConfig<AndroidEngineConfig>) {
        config.engine {
            configureAndroidEngine(this)
        }
    }

    /**
     * Configures an HttpClient with all plugins enabled.
     *
     * The client is configured with:
     * - Android engine timeouts
     * - Content encoding (gzip/deflate)
     * - Request/response logging
     * - HTTP caching
     * - Base URL and default headers
     * - JSON content negotiation
     *
     * @param cacheStorage CacheStorage implementation to use for HTTP caching
     */
    private fun configureClient(cacheStorage: CacheStorage, config: HttpClientConfig<AndroidEngineConfig>) {
        // Configure Android engine timeouts
        configureEngine(config)

        // Enable content encoding (gzip, deflate) for response decompression
        config.install(ContentEncoding) {
            // Both encodings are advertised in Accept-Encoding, and responses using either are
            // decoded before reaching callers.
            configureEncoding(this)
        }

        // Add HTTP request/response logging using helper function
        installLogging(config)

        // Enable HTTP caching with provided cache storage
        config.install(HttpCache) {
            configureCache(cacheStorage, this)
        }

        // Configure default request parameters using helper function
        config.defaultRequest {
            // This block runs for each request, so app-version and device-id are read from
            // SdkConfig on every call.
            configureDefaultRequest(this)
        }

        // Enable JSON content negotiation using helper function
        installContentNegotiation(config)
    }

    // ============================================================
    // V1 версия HttpClient
    // ============================================================

    /**
     * Configures encoding for V1 client.
     */
    private fun configureEncodingV1(config: ContentEncodingConfig) = configureEncoding(config)

    /**
     * Delegates to configureCache, so changing that helper changes the cache setup of all three
     * clients.
     */
    private fun configureCacheV1(storage: CacheStorage, config: HttpCache.Config) = configureCache(storage, config)

    private fun configureUrlV1(builder: io.ktor.client.plugins.DefaultRequest.DefaultRequestBuilder, url: io.ktor.http.URLBuilder) {
        url.protocol = io.ktor.http.URLProtocol.HTTPS
        url.host = "api.sdk-backend.example"
        // The trailing slash matters. Relative path "offers" resolves to /api/v1/offers, while a
        // path starting with "/" replaces api/v1/ entirely.
        url.path("api/v1/")
        builder.header("sdk-version", "android/2.1.1")
        builder.header("app-version", "android/${getSdkConfig().appVersion()}")
        builder.header("device-id", getSdkConfig().deviceId())
    }

    private fun configureDefaultRequestV1(builder: io.ktor.client.plugins.DefaultRequest.DefaultRequestBuilder) {
        builder.url {
            configureUrlV1(builder, this)
        }
        builder.contentType(ContentType.Application.Json)
    }

    /**
     * V1: Configures an HttpClient whose requests go to the api/v1/ path.
     * Includes sdk-version, app-version and device-id headers.
     *
     * @param cacheStorage CacheStorage implementation to use for HTTP caching
     */
    private fun configureClientV1(cacheStorage: CacheStorage, config: HttpClientConfig<AndroidEngineConfig>) {
        // Configure Android engine timeouts
        configureEngine(config)

        // Enable content encoding (gzip, deflate) for response decompression
        config.install(ContentEncoding) {
            configureEncodingV1(this)
        }

        // Add HTTP request/response logging using helper function
        installLogging(config)

        // Enable HTTP caching with provided cache storage
        config.install(HttpCache) {
            configureCacheV1(cacheStorage, this)
        }

        // Configure default request parameters using helper function
        config.defaultRequest {
            configureDefaultRequestV1(this)
        }

        // Enable JSON content negotiation using helper function
        installContentNegotiation(config)
    }

    // ============================================================
    // V2 версия HttpClient
    // ============================================================

    /**
     * Configures encoding for V2 client.
     */
    private fun configureEncodingV2(config: ContentEncodingConfig) = configureEncoding(config)

    private fun configureCacheV2(storage: CacheStorage, config: HttpCache.Config) = configureCache(storage, config)

    private fun configureUrlV2(builder: io.ktor.client.plugins.DefaultRequest.DefaultRequestBuilder, url: io.ktor.http.URLBuilder) {
        url.protocol = io.ktor.http.URLProtocol.HTTPS
        url.host = "api.sdk-backend.example"
        // The same trailing-slash rule as V1 applies: "offers" becomes /api/v2/offers.
        url.path("api/v2/")
        builder.header("sdk-version", "android/2.1.1")
        builder.header("app-version", "android/${getSdkConfig().appVersion()}")
        builder.header("device-id", getSdkConfig().deviceId())
    }

    private fun configureDefaultRequestV2(builder: io.ktor.client.plugins.DefaultRequest.DefaultRequestBuilder) {
        builder.url {
            configureUrlV2(builder, this)
        }
        builder.contentType(ContentType.Application.Json)
    }

    /**
     * V2: Configures an HttpClient whose requests go to the api/v2/ path.
     * Includes sdk-version, app-version and device-id headers.
     *
     * @param cacheStorage CacheStorage implementation to use for HTTP caching
     */
    private fun configureClientV2(cacheStorage: CacheStorage, config: HttpClientConfig<AndroidEngineConfig>) {
        // Configure Android engine timeouts
        configureEngine(config)

        // Add HTTP request/response logging using helper function
        installLogging(config)

        // Enable content encoding (gzip, deflate) for response decompression
        config.install(ContentEncoding) {
            // Here ContentEncoding is installed after Logging, the reverse of the order in
            // configureClient and configureClientV1.
            configureEncodingV2(this)
        }

        // Enable HTTP caching with provided cache storage
        config.install(HttpCache) {
            configureCacheV2(cacheStorage, this)
        }

        // Configure default request parameters using helper function
        config.defaultRequest {
            configureDefaultRequestV2(this)
        }

        // Enable JSON content negotiation using helper function
        installContentNegotiation(config)
    }

    /**
     * Creates and configures a Ktor http client
     */
    fun createClient(cacheStorage: CacheStorage): HttpClient =
        HttpClient(Android) { configureClient(cacheStorage, this) }

    /**
     * V1: Creates a configured HttpClient for the api/v1/ path.
     */
    fun createClientV1(cacheStorage: CacheStorage): HttpClient =
        HttpClient(Android) { configureClientV1(cacheStorage, this) }

    /**
     * V2: Creates a configured HttpClient for the api/v2/ path.
     */
    fun createClientV2(cacheStorage: CacheStorage): HttpClient =
        HttpClient(Android) { configureClientV2(cacheStorage, this) }
}
