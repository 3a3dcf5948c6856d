package app.quabeza.sdk.internal.domain

import java.net.URI

/**
 * Extracts the domain from a URL or URI string.
 *
 * Handles various formats:
 * - "https://example.com/path" → "example.com"
 * - "example.com/path" → "example.com"
 * - "www.example.com" → "example.com"
 * - "sub.example.com" → "sub.example.com"
 */
fun extractDomain(url: String): String {
    if (url.isBlank()) return url

    val withScheme = ensureScheme(url)
    val stripped = withScheme.substringBefore('?').substringBefore('#')
    return try {
        parseHost(stripped)
    } catch (e: Exception) {
        // Fallback: extract host with regex, preserve subdomains
        val hostOnly = Regex("^https?://([^/:]+)")
            .find(stripped)?.groupValues?.getOrNull(1)
            ?: stripped
        hostOnly.removePrefix("www.")
    }
}

private fun ensureScheme(url: String): String =
    if (url.startsWith("http://") || url.startsWith("https://")) url
    else "https://$url"

private fun parseHost(url: String): String {
    val safe = url
        .replace("[", "%5B")
        .replace("]", "%5D")
        .replace(" ", "%20")
    val raw = URI(safe).host ?: throw IllegalArgumentException("No host found")
    return raw.removePrefix("www.")
}
