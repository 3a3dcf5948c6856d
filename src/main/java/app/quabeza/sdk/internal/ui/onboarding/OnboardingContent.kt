/*
 * Describes the body of one onboarding screen as a closed set of variants, each holding only
 * drawable or string resource IDs rather than loaded text or images.
 */
package app.quabeza.sdk.internal.ui.onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Being sealed, every subclass lives in this file, so a when over content can cover all cases
 * without an else branch.
 */
sealed class OnboardingContent {
    data class ImageText(
        @DrawableRes val imageDrawableRes: Int,
        @StringRes val textRes: Int,
    ) : OnboardingContent()

    data class Image(
        @DrawableRes val imageDrawableRes: Int,
    ) : OnboardingContent()

    data class TextWithMore(
        @StringRes val textRes: Int,
    ) : OnboardingContent()

    data class FirstAccessibility(
        @StringRes val textRes: Int,
    ) : OnboardingContent()

    data class SecondAccessibility(
        @StringRes val titleRes: Int,
        @StringRes val useAppRes: Int,
        @StringRes val appShortcutRes: Int,
    ) : OnboardingContent()
}
