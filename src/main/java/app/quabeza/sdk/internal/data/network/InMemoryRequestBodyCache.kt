/*
 * Keeps fetched responses in memory, keyed by the SHA-256 fingerprint of URL plus body, for a
 * caller-chosen lifetime. One mutex covers lookup, eviction, fetch and store, so a second caller
 * with the same key waits and then reads the stored value.
 */
package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class InMemoryRequestBodyCache : RequestBodyCache {

    data class CachedEntry<T>(
        val data: T,
        val timestamp: Long,
        val ttlMillis: Long,
    ) {
        /**
         * The comparison is strict, so an entry is still fresh at exactly ttlMillis old, and a
         * negative TTL makes it always expired.
         */
        fun isExpired(): Boolean = System.currentTimeMillis() - timestamp > ttlMillis
    }

    private val cache = mutableMapOf<String, CachedEntry<Any?>>()
    private val mutex = Mutex()

    override suspend fun <T : Any> getOrFetch(
        key: CacheKey,
        ttlMillis: Long,
        fetch: suspend () -> T
    ): T = mutex.withLock {
        val fingerprint = key.sha256Hex()
        val cached = cache[fingerprint]

        if (cached != null && !cached.isExpired()) {
            SLog.log("[RequestBodyCache] Cache HIT for ${key.url.substringAfterLast("/")} (key: ${fingerprint.take(8)}...)")
            @Suppress("UNCHECKED_CAST")
            return@withLock cached.data as T
        }

        // Cache miss or expired
        if (cached != null) {
            cache.remove(fingerprint)
        }

        SLog.log("[RequestBodyCache] Cache MISS for ${key.url.substringAfterLast("/")} (key: ${fingerprint.take(8)}...)")
        // fetch runs while the lock is held, so calls for other keys wait too, and if it throws,
        // nothing is cached.
        val data = fetch()
        cache[fingerprint] = CachedEntry(
            data = data,
            timestamp = System.currentTimeMillis(),
            ttlMillis = ttlMillis
        )
        // Integer division: a 90,000 ms TTL logs as 1min.
        SLog.log("[RequestBodyCache] Cached response for ${key.url.substringAfterLast("/")} (TTL: ${ttlMillis / 1000 / 60}min)")

        data
    }
}
