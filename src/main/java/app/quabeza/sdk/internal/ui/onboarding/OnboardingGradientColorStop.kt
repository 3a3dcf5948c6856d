/*
 * Pairs a gradient stop position with a hex color string; both are required when decoded.
 */
package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.Serializable

@Serializable
data class OnboardingGradientColorStop(
    val location: Float,
    val hex: String,
)
