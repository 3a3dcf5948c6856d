/*
 * Holds the onboarding color stylings for dark and light mode, read from the JSON keys
 * dark_styling and light_styling.
 */
package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class OnboardingUiModeDto(
    @SerialName("dark_styling")
    val darkStyling: OnboardingColorStyling,
    @SerialName("light_styling")
    val lightStyling: OnboardingColorStyling,
)
