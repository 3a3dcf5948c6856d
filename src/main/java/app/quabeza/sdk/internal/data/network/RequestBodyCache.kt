package app.quabeza.sdk.internal.data.network

import java.security.MessageDigest

/**
 * Cache for API responses with fingerprint-based keying.
 */
interface RequestBodyCache {
    
    /**
     * Cache key: URL + request body, fingerprinted as a SHA-256 hex string
     */
    data class CacheKey(val url: String, val body: String) {
        /**
         * Digest of url followed by body, encoded as UTF-8 bytes; always 64 lowercase hex
         * characters.
         */
        fun sha256Hex(): String {
            val input = url + body
            val digest = MessageDigest.getInstance("SHA-256")
            return digest.digest(input.toByteArray())
                .joinToString("") { byteToHex(it) }
        }
        
        companion object {
            private fun byteToHex(b: Byte): String {
                // A negative byte prints as its unsigned value, so -1 gives ff.
                return "%02x".format(b)
            }
        }
    }

    /**
     * Gets cached response or fetches fresh if expired/missing.
     *
     * @param key Cache key (url + body)
     * @param ttlMillis Time-to-live for cached entry
     * @param fetch Lambda to fetch fresh data on cache miss
     * @return Cached or fresh response
     */
    suspend fun <T : Any> getOrFetch(key: CacheKey, ttlMillis: Long, fetch: suspend () -> T): T
}
