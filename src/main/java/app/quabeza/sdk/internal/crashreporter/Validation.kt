package app.quabeza.sdk.internal.crashreporter

/**
 * Validation failure types for core logic validations.
 */
enum class Validation(
    val failureMessage: String,
) {
    /** Campaign configuration is empty or missing. */
    CONFIG("Empty campaignId"),

    /** Demand list from first page is empty. */
    DEMANDS("Empty demands first page"),

    /** Demand redirect URL is empty. */
    DEMAND_REDIRECT("Empty redirect url"),

    /** Demand root domain is empty. */
    DEMAND_ROOT_DOMAIN("Empty redirect url"),
}
