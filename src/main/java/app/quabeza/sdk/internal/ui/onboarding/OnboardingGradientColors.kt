/*
 * Describes a serialized gradient: a type string, its color stops, and start and end coordinates.
 */
package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON keys start_point and end_point map to the camelCase properties, and none of the fields
 * has a default.
 */
@Serializable
data class OnboardingGradientColors(
    val type: String,
    val stops: List<OnboardingGradientColorStop>,
    @SerialName("start_point") val startPoint: OnboardingGradientColorCoordinate,
    @SerialName("end_point") val endPoint: OnboardingGradientColorCoordinate,
)
