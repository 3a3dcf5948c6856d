/*
 * Decides whether a URL should be skipped. It rejects empty and raw IPv4 URLs, then tests the
 * URL's extracted domain against a list of regexes. The built-in lists are compiled at startup.
 * setExcludedPatterns, which ClientConfigRepo calls after a config fetch, recompiles them with the
 * backend patterns placed before the subdomain rule, and each call replaces the previous backend
 * list.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.utils.SLog

object DomainIgnoreFilter {

    /**
     * Regex.matches needs the whole domain to match, so the leading .* lets any prefix through:
     * both vendor.example and shop.vendor.example match.
     */
    private val quabezaPatterns = listOf(
        ".*vendor\\.example",
        ".*v2i8b\\.com"
    )

    private val affiliatePatterns = listOf(
        ".*linksynergy\\.com",
        ".*provenpixel\\.com",
        ".*shoptastic\\.io",
        ".*fatcoupon\\.com",
        ".*shoplooks\\.com",
        ".*rewardany\\.com",
        ".*bttn\\.io",
        ".*bizrate\\.com",
        ".*pickalink\\.com",
        ".*maxrebates\\.com",
        ".*dmakingsilverripple\\.com",
        ".*smlink\\.shop",
        ".*rewardoo\\.com",
        ".*dgtrk2\\.com",
        ".*kelkoogroup\\.net"
    )

    private val subdomainPatterns = listOf(
        // Single letter subdomains
        "^[a-z]\\..*"
    )

    // Dynamic backend-controlled exclusions updated from config
    private var excludedPatterns: List<String> = emptyList()

    // Combined compiled patterns (updated when config loads)
    private var compiledFilters: List<Regex> = compilePatterns(
        quabezaPatterns + affiliatePatterns + subdomainPatterns
    )

    /**
     * Update the backend-controlled exclusion patterns from config.
     * This should be called after receiving config from the backend.
     */
    fun setExcludedPatterns(patterns: List<String>) {
        excludedPatterns = patterns
        compiledFilters = compilePatterns(
            quabezaPatterns + affiliatePatterns + excludedPatterns + subdomainPatterns
        )
        SLog.info("Updated commerce excluded domains: $patterns")
    }

    // Pre-compiled IP address pattern (matches http(s)://IPv4)
    // Format: scheme://IP[:port][/path]
    private val ipAddressRegex = Regex(
        """^https?://(\d{1,3}\.){3}\d{1,3}(:\d+)?(/.*)?$"""
    )

    /**
     * Check if a URI should be ignored (matches any filter pattern).
     * Matches against the extracted domain, not the full URL.
     */
    fun isIgnored(uri: String): Boolean {
        if (uri.isEmpty()) return true

        // Check if URI is in IP address format
        if (ipAddressRegex.matches(uri)) {
            SLog.debug("ignoring IP address: $uri")
            return true
        }

        val domain = extractDomain(uri)
        compiledFilters.forEachIndexed { index, filter ->
            if (filter.matches(domain)) {
                // Rebuilds the list in setExcludedPatterns order only to name the matching pattern
                // in the log. getOrNull gives "unknown" for an index past the end.
                val pattern = (quabezaPatterns + affiliatePatterns + excludedPatterns + subdomainPatterns).getOrNull(index) ?: "unknown"
                SLog.debug("ignoring domain '$domain' matching pattern: $pattern")
                return true
            }
        }

        return false
    }

    /**
     * An invalid pattern is logged and dropped instead of throwing, so one bad backend entry
     * cannot stop the others from loading.
     */
    private fun compilePatterns(patterns: List<String>): List<Regex> {
        return patterns.mapNotNull { pattern ->
            try {
                Regex(pattern)
            } catch (e: Exception) {
                SLog.error("Invalid regex pattern: $pattern", e)
                null
            }
        }
    }
}
