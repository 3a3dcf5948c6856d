package app.quabeza.sdk.internal.crashreporter

/**
 * Base class for non-fatal errors.
 *
 * Non-fatal errors don't crash the app but need to be logged for debugging and monitoring.
 *
 * @param code Unique error code used for identification in the system
 * @param message Human-readable error message
 * @param needsCooldown Whether this error should be put on cooldown to prevent excessive logging
 * @param cooldownKey The key used for the cooldown.
 *                    For example, in endpoint-specific errors, "endpoint" is used
 *                    as the cooldownKey.
 * @param shouldOnlyLog If true, the error will be logged but not stored or sent to server.
 */
sealed class NonFatalError(
    val code: String,
    val message: String,
    val needsCooldown: Boolean = false,
    val cooldownKey: String? = null,
    val shouldOnlyLog: Boolean = false,
) {
    /**
     * Data-related errors (error codes E4xx).
     *
     * Errors related to data operations and processing.
     */
    sealed class Data(
        code: String,
        message: String,
        needsCooldown: Boolean = true,
        cooldownKey: String? = null,
        shouldOnlyLog: Boolean = false,
    ) : NonFatalError(
            code = code,
            message = message,
            needsCooldown = needsCooldown,
            cooldownKey = cooldownKey,
            shouldOnlyLog = shouldOnlyLog,
        ) {
        /**
         * Bad request error.
         */
        data object BadRequest : Data(
            code = "E400",
            message = "Data: Bad request",
            cooldownKey = "endpoint",
        )

        /**
         * Validation error.
         */
        data object DataValidation : Data(
            code = "E404",
            message = "Validation: validation failed",
            cooldownKey = "validation_error",
        )

        /**
         * Serialization failure.
         */
        data object SerializationFailure : Data(
            code = "E402",
            message = "Data: Deserialization error",
            cooldownKey = "endpoint",
        )

        /**
         * Maximum retry attempts reached.
         */
        data object MaxRetryAttemptsReached : Data(
            code = "E403",
            message = "Data: Max retry reached",
            needsCooldown = false,
            shouldOnlyLog = true,
        )
    }

    /**
     * Network-related errors (error codes E4xx).
     *
     * Errors related to network operations and communication.
     */
    sealed class Network(
        code: String,
        message: String,
        shouldOnlyLog: Boolean = true,
    ) : NonFatalError(
            code = code,
            message = message,
            shouldOnlyLog = shouldOnlyLog,
        ) {
        /**
         * Network request timeout.
         */
        data object RequestTimeout : Network(
            code = "E401",
            message = "Network: Request timeout",
        )
    }

    /**
     * SDK initialization errors (error codes E1xx).
     *
     * Errors during SDK initialization phase.
     */
    sealed class SdkInit(
        code: String,
        message: String,
        needsCooldown: Boolean = false,
    ) : NonFatalError(
            code = code,
            message = message,
            needsCooldown = needsCooldown,
        ) {
        /**
         * Cannot schedule async jobs during SDK initialization.
         */
        data object CannotScheduleAsyncJobs : SdkInit(
            code = "E105",
            message = "SDK init: Cannot schedule async jobs (E105)",
            needsCooldown = false,
        )

        /**
         * Missing SDK credentials (clientId or authToken).
         */
        data object MissingSdkCredentials : SdkInit(
            code = "E101",
            message = "SDK init failed: missing clientId or authToken (E101)",
            needsCooldown = false,
        )
    }

    /**
     * Onboarding errors (error codes E2xx).
     *
     * Errors related to onboarding flow and permissions.
     */
    sealed class Onboarding(
        code: String,
        message: String,
        needsCooldown: Boolean = false,
    ) : NonFatalError(
            code = code,
            message = message,
            needsCooldown = needsCooldown,
        ) {
        /**
         * SDK config not available.
         */
        data object SdkConfigNotAvailable : Onboarding(
            code = "E204",
            message = "Onboarding failed to open: SDK config not received (E204)",
            needsCooldown = false,
        )

        /**
         * SDK API disabled remotely.
         */
        data object SdkDisabled : Onboarding(
            code = "E205",
            message = "Onboarding failed to open: SDK API disabled remotely (E205)",
            needsCooldown = false,
        )

        /**
         * Onboarding already completed.
         */
        data object OnboardingAlreadyCompleted : Onboarding(
            code = "E203",
            message = "Onboarding opened again: already completed (E203)",
            needsCooldown = false,
        )

        /**
         * SDK not configured.
         */
        data object SdkNotConfigured : Onboarding(
            code = "E201",
            message = "Onboarding failed to open: missing clientId/authToken (E201)",
            needsCooldown = false,
        )

        /**
         * Accessibility permission already granted.
         */
        data object AccessibilityPermissionAlreadyGranted : Onboarding(
            code = "E202",
            message = "Onboarding failed to open: extension already enabled (E202)",
            needsCooldown = false,
        )
    }

    /**
     * Custom error with a custom message.
     *
     * Use this when you need to log a non-fatal error with a custom message.
     *
     * Optionally allows attaching a Throwable for error details.
     */
    data class Custom(
        val errorMessage: String,
        val throwable: Throwable? = null,
        val customData: Map<String, Any?>? = null,
    ) : NonFatalError(
            code = "E999",
            message = errorMessage,
            needsCooldown = false,
            shouldOnlyLog = false,
        )

    /**
     * Data errors cool down by default under their cooldownKey, except MaxRetryAttemptsReached,
     * which is log-only, so the handler stops before any cooldown or storage. SdkInit, Onboarding
     * and Custom errors never cool down and are never log-only, so every occurrence is stored and
     * queued for upload. Custom always carries code E999, and its message is the caller's text.
     * Data and Network codes share the E4xx range, so a code's range alone does not tell the
     * category apart. The empty companion gives callers a receiver for extension members written
     * as NonFatalError.Companion.
     */
    companion object
}
