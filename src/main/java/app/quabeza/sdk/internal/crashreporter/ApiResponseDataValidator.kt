/*
 * Checks parsed network responses, logs each failed check as a non-fatal data-validation error,
 * and reports checks that passed to NonFatalCooldown. validate picks the check set by runtime
 * type: config content gets one emptiness check, multi-data responses run each requested
 * validation, and any other value yields no failures. Each failure goes through onValidationError
 * with optional extra data, while onValid runs only when no check in that call failed. The
 * returned list holds the failed validations in the order they were checked.
 */
package app.quabeza.sdk.internal.crashreporter

import app.quabeza.sdk.internal.data.network.MultiDataResponse
import app.quabeza.sdk.internal.data.network.model.ConfigContentDto
import app.quabeza.sdk.internal.data.network.model.DemandDto
import app.quabeza.sdk.internal.data.network.model.PageInfoDto
import app.quabeza.sdk.internal.utils.SLog

internal object ApiResponseDataValidator {

    /**
     * Extras are added after the fixed keys, and Kotlin map plus lets the right side win, so an
     * extras key named "validation_error" or "error_message" would replace the fixed value.
     */
    private fun reportValidationFailure(validationError: ValidationError, extras: Map<String, Any?>) {
        SLog.warn("Response data validation failed: $validationError")
        NonFatalHandler.log(
            error = NonFatalError.Data.DataValidation,
            extraData = mapOf(
                "validation_error" to validationError.validation.name,
                "error_message" to validationError.message
            ) + extras
        )
    }

    /**
     * Passes the fixed "E404" code together with the validation name in lowercase, so
     * DEMAND_REDIRECT becomes "demand_redirect".
     */
    private fun reportCooldownEvent(validation: Validation) {
        NonFatalCooldown.onResetCooldown(
            "E404",
            listOf(validation.name.lowercase())
        )
    }

    /**
     * For ConfigContentDto the validations argument is ignored and only CONFIG is checked; null or
     * unknown types return an empty list without reporting anything.
     */
    fun validate(toValidate: Any?, validations: List<Validation>): List<Validation> {
        return when (toValidate) {
            is ConfigContentDto -> validateConfig(
                toValidate,
                onValid = ::reportCooldownEvent,
                onValidationError = ::reportValidationFailure
            )

            is MultiDataResponse -> validateMultiData(
                toValidate,
                validations,
                onValid = ::reportCooldownEvent,
                onValidationError = ::reportValidationFailure
            )

            else -> emptyList()
        }
    }

    private fun validateConfig(
        toValidate: ConfigContentDto,
        onValid: (validation: Validation) -> Unit,
        onValidationError: (validationError: ValidationError, extraData: Map<String, String>) -> Unit
    ): List<Validation> {
        val validationErrors = mutableListOf<ValidationError>()
        // The config fails only when its data value is empty; any non-empty value passes.
        if (toValidate.data.value.isEmpty()) {
            onValidationError(
                ValidationError(Validation.CONFIG, Validation.CONFIG.failureMessage),
                emptyMap()
            )
            validationErrors.add(ValidationError(Validation.CONFIG, Validation.CONFIG.failureMessage))
        }
        if (validationErrors.isEmpty()) {
            onValid(Validation.CONFIG)
        }
        return validationErrors.map { it.validation }
    }

    private fun validateMultiData(
        toValidate: MultiDataResponse,
        validations: List<Validation>,
        onValid: (validation: Validation) -> Unit,
        onValidationError: (validationError: ValidationError, extraData: Map<String, String>) -> Unit
    ): List<Validation> {
        val validationErrors = mutableListOf<ValidationError>()
        val demandsResponse = toValidate.pageInfo
        // A next token is read only when pageInfo is a PageInfoDto; any other pageInfo type, or
        // null, counts as no token.
        val nextToken = if (demandsResponse is PageInfoDto) demandsResponse.nextToken else null

        // DEMANDS fails only when both are true, e.g. empty data with nextToken "abc" passes, but
        // empty data with a blank or null token fails.
        val areAllDemandsInvalid = toValidate.data.isEmpty() && nextToken.isNullOrBlank()
        validations.forEach { validation ->
            when (validation) {
                Validation.DEMANDS -> {
                    if (areAllDemandsInvalid) {
                        onValidationError(
                            ValidationError(Validation.DEMANDS, Validation.DEMANDS.failureMessage),
                            emptyMap()
                        )
                        validationErrors.add(ValidationError(Validation.DEMANDS, Validation.DEMANDS.failureMessage))
                    }
                }

                Validation.DEMAND_REDIRECT -> {
                    // Only DemandDto entries are checked; the root domains of demands with an
                    // empty redirect URL are joined with commas into the extra data.
                    val missingRedirectRootDomains = toValidate.data
                        .filterIsInstance<DemandDto>()
                        .filter { it.redirectUrl.isEmpty() }
                        .map { it.rootDomain }
                    if (missingRedirectRootDomains.isNotEmpty()) {
                        onValidationError(
                            ValidationError(Validation.DEMAND_REDIRECT, Validation.DEMAND_REDIRECT.failureMessage),
                            mapOf("root_domains" to missingRedirectRootDomains.joinToString(","))
                        )
                        validationErrors.add(ValidationError(Validation.DEMAND_REDIRECT, Validation.DEMAND_REDIRECT.failureMessage))
                    }
                }

                Validation.DEMAND_ROOT_DOMAIN -> {
                    // This mirrors the redirect check, but here the extra data lists the redirect
                    // URLs of demands whose root domain is empty.
                    val invalidEntries = toValidate.data
                        .filterIsInstance<DemandDto>()
                        .filter { it.rootDomain.isEmpty() }
                        .map { it.redirectUrl }
                    if (invalidEntries.isNotEmpty()) {
                        onValidationError(
                            ValidationError(Validation.DEMAND_ROOT_DOMAIN, Validation.DEMAND_ROOT_DOMAIN.failureMessage),
                            mapOf("redirect_urls" to invalidEntries.joinToString(","))
                        )
                        validationErrors.add(ValidationError(Validation.DEMAND_ROOT_DOMAIN, Validation.DEMAND_ROOT_DOMAIN.failureMessage))
                    }
                }

                else -> Unit
            }
        }

        // A single failure suppresses onValid for every requested validation, including ones that
        // passed; e.g. [DEMANDS, DEMAND_REDIRECT] with only a redirect failure returns
        // [DEMAND_REDIRECT] and makes no onValid calls.
        if (validationErrors.isEmpty()) {
            validations.forEach { validation ->
                onValid(validation)
            }
        }

        // A validation listed twice is checked twice, so a failure would appear twice in the
        // result.
        return validationErrors.map { it.validation }
    }

}
