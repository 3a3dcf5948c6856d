package app.quabeza.sdk.internal.ui.onboarding

import android.annotation.SuppressLint

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The "schema_version" JSON field picks the subclass: "1" decodes as OnboardingV1Decorator, and
 * any other value decodes as Unknown through the default deserializer in
 * deserializeOnboardingDecorator.
 */
@SuppressLint("UnsafeOptInUsageError")
@Serializable
@JsonClassDiscriminator("schema_version")
internal sealed class OnboardingDecoratorDto {

    /** Fallback for onboarding decorators whose schema version is not supported. */
    @Serializable
    object Unknown : OnboardingDecoratorDto()

    /**
     * Schema version 1: content, UI mode and shape styling for onboarding.
     */
    @Serializable
    @SerialName("1")
    data class OnboardingV1Decorator(
        val content: ContentStylingDto,
        @SerialName(value = "ui_styling") val uiModeStyling: OnboardingUiModeDto,

        @SerialName(value = "shape_styling") val shapeStyling: OnboardingShapeStyling) : OnboardingDecoratorDto()
}
