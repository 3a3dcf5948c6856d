/*
 * Bundles one onboarding screen's content, title and button labels as resource IDs, with a helper
 * that fills a format string with the host app's label. The title and the secondary button title
 * may be null, and the secondary button defaults to no text colour and a transparent background.
 */
package app.quabeza.sdk.internal.ui.onboarding

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.quabeza.sdk.R

data class OnboardingScreenData(
    val content: OnboardingContent,
    @StringRes val titleRes: Int?,
    @StringRes val mainButtonTitleRes: Int,
    @StringRes val secondaryButtonTitleRes: Int?,
    @ColorRes val secondaryButtonTextColorRes: Int? = null,
    @DrawableRes val secondaryButtonDrawableRes: Int = R.drawable.transparent_bg,
) {
    companion object {

        /**
         * formatRes must take exactly one argument, which receives the host app's label as
         * loaded from applicationInfo.
         */
        fun formatWithAppName(@StringRes formatRes: Int, activity: OnboardingActivity): String {
            // The label comes from the manifest's application info, so it names the host app
            // rather than the SDK; toString turns the returned CharSequence into plain text for
            // formatting.
            val appName = activity.applicationInfo.loadLabel(
                activity.packageManager,
            ).toString()
            return activity.getString(
                formatRes,
                appName,
            )
        }
    }
}
