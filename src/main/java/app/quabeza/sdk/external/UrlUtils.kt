package app.quabeza.sdk.external

import android.net.Uri
import java.net.URI

public fun String.ensureHttpsPrefix(): String =
  (
    if (this.startsWith("http://")) this.replaceFirst("http://", "https://") else
      if (this.contains("://")) this else "https://$this"
    )

public fun getBaseDomain(input: String): String? {
  val uriString = if (input.startsWith("http", ignoreCase = true)) input else "http://$input"
  return try {
    val uri = URI(uriString)
    val host = uri.host ?: return null
    host.removePrefix("www.")
  } catch (_: Exception) {
    null
  }
}

public fun stripToPath(url: String): String =
  try {
    Uri.parse(url)
      .buildUpon()
      .clearQuery()
      .build()
      .toString()
  } catch (_: Exception) {
    url
  }
