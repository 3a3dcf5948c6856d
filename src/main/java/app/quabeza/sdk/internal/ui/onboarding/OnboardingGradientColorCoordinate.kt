/*
 * Holds one gradient coordinate; with @Required, decoding fails when x or y is absent, and the 0f
 * defaults apply only to construction in code.
 */
package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

@Serializable
data class OnboardingGradientColorCoordinate(
    @Required val x: Float = 0f,
    @Required val y: Float = 0f,
)
