package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.Serializable

/**
 * Decoding fails if hex or point is missing; the hex text is never validated here.
 */
@Serializable
internal data class IllustrationShadowColor(
  val hex: String,
  val radius: Int,
  val point: OnboardingGradientColorCoordinate,
) {
  // Radius is still a required element when serialized; only this constructor supplies 44.
  constructor(hex: String, point: OnboardingGradientColorCoordinate) : this(hex, 44, point)
}
