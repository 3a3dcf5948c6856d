package app.quabeza.sdk.internal.data.network

import io.ktor.client.plugins.cache.storage.CacheStorage

/**
 * Interface for providing cache storage implementations.
 */
interface CacheStorageProvider {
    /**
     * The result is passed as cacheStorage to the HttpClientProvider create functions.
     */
    fun provide(): CacheStorage
}
