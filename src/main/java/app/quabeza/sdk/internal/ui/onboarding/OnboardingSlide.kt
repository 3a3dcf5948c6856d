/*
 * Describes one onboarding slide: its index, its layout, its button label string resources and
 * whether it shows an indicator. The second and third labels default to null, and
 * indicatorImageView is the only mutable field and starts null.
 */
package app.quabeza.sdk.internal.ui.onboarding

import android.widget.ImageView

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

import java.io.Serializable

data class OnboardingSlide(
    val slideIndex: OnboardingSlideIndex,
    val hasIndicator: Boolean = true,
    @field:LayoutRes @param:LayoutRes val layout: Int,
    @field:StringRes @param:StringRes val primaryButtonTextRes: Int,
    @field:StringRes @param:StringRes val secondaryButtonTextRes: Int? = null,
    @field:StringRes @param:StringRes val tertiaryButtonTextRes: Int? = null,
    var indicatorImageView: ImageView? = null
) : Serializable
