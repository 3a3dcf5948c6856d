package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.external.FeatureFlag

/**
 * The remote experiments the SDK reads; each key is an experiment, each variation a variation key.
 */
internal enum class SdkFeatureFlag(
    override val key: String,
    override val variations: List<String>,
) : FeatureFlag {
    ONBOARDING_SLIDE("onboarding_explicative_type", listOf("savings_value")),
}
