package app.quabeza.sdk.internal.crashreporter

/**
 * Represents a validation failure with its type and message.
 */
data class ValidationError(
    /** The type of validation that failed. */
    val validation: Validation,
    /** Additional details or context about the failure. */
    val message: String,
)
