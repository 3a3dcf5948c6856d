package app.quabeza.sdk.internal.domain.browsers

// Upgrades "http://" to "https://" and prepends "https://" when no scheme is present
fun String.ensureHttpsPrefix(): String {
    var newValue = this
    if (newValue.startsWith("http://")) {
        newValue = newValue.replaceFirst("http://", "https://")
    } else if (!newValue.contains("://")) {
        newValue = "https://$newValue"
    }
    return newValue
}
