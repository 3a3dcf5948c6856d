/*
 * Serializable corner radii for the primary and secondary onboarding buttons, mapped from their
 * snake_case JSON keys.
 */
package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OnboardingShapeStyling(
    @SerialName("button_primary_radius") val primaryButtonCornerRadius: Int,
    @SerialName("button_secondary_radius") val secondaryButtonCornerRadius: Int
)
