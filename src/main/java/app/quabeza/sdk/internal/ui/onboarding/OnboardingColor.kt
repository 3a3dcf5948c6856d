/*
 * Describes onboarding colors read from JSON, where the object's "type" field picks the subclass,
 * for example "solid" for a single hex value or "gradient" for a color list.
 */
package app.quabeza.sdk.internal.ui.onboarding

import android.annotation.SuppressLint
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("type")
@SuppressLint("UnsafeOptInUsageError")
sealed class OnboardingColor {
    @Serializable
    @SerialName("gradient")
    data class GradientColor(
        val type: String, val colors: OnboardingGradientColors
    ) : OnboardingColor()

    @Serializable
    @SerialName("solid")
    data class SolidColor(
        val hex: String
    ) : OnboardingColor()
}
