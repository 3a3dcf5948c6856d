/*
 * Maps each onboarding screen type to the fixed data it shows, built once as a top-level read-only
 * map. JvmName keeps the generated class name explicit, so Java callers reach the map through a
 * static getter on OnboardingScreenDataKt. Entries run from a get-started screen, through an
 * accessibility explainer and two accessibility steps, to a setup-done screen, and mapOf keeps
 * that insertion order when iterated.
 */
@file:JvmName("OnboardingScreenDataKt")

package app.quabeza.sdk.internal.ui.onboarding

import app.quabeza.sdk.R

/**
 * Lookup returns null for any type without an entry. Only the explainer overrides the secondary
 * button background, with a bordered drawable. The two step screens set just its text colour. The
 * first and last screens pass a null secondary title and keep both defaults. GET_STARTED_1 and
 * SETUP_DONE reuse the same drawable.
 */
val screensByType: Map<OnboardingScreenType, OnboardingScreenData> = mapOf(
    OnboardingScreenType.GET_STARTED_1 to OnboardingScreenData(
        content = OnboardingContent.ImageText(
            imageDrawableRes = R.drawable.onboarding_first,
            textRes = R.string.onboarding_description_1,
        ),
        titleRes = R.string.onboarding_title_1,
        mainButtonTitleRes = R.string.get_started,
        secondaryButtonTitleRes = null,
    ),
    OnboardingScreenType.ACCESSIBILITY_PERMISSION_EXPLAINER to OnboardingScreenData(
        content = OnboardingContent.TextWithMore(
            textRes = R.string.accessibility_permission_explainer,
        ),
        titleRes = R.string.accessibility_permission,
        mainButtonTitleRes = R.string.agree,
        secondaryButtonTitleRes = R.string.disagree,
        secondaryButtonTextColorRes = R.color.sdk_primary,
        secondaryButtonDrawableRes = R.drawable.transparent_bg_bordered_button,
    ),
    OnboardingScreenType.ACCESSIBILITY_PERMISSION_STEP_1 to OnboardingScreenData(
        content = OnboardingContent.FirstAccessibility(
            textRes = R.string.accessibility_walk_1,
        ),
        titleRes = R.string.activate_app,
        mainButtonTitleRes = R.string.next,
        secondaryButtonTitleRes = R.string.skip_for_now,
        secondaryButtonTextColorRes = R.color.sdk_primary,
    ),
    OnboardingScreenType.ACCESSIBILITY_PERMISSION_STEP_2 to OnboardingScreenData(
        content = OnboardingContent.SecondAccessibility(
            titleRes = R.string.accessibility_walk_2,
            useAppRes = R.string.use_app,
            appShortcutRes = R.string.app_shortcut,
        ),
        titleRes = R.string.activate_app,
        mainButtonTitleRes = R.string.enable,
        secondaryButtonTitleRes = R.string.skip_for_now,
        secondaryButtonTextColorRes = R.color.sdk_primary,
    ),
    OnboardingScreenType.SETUP_DONE to OnboardingScreenData(
        content = OnboardingContent.Image(imageDrawableRes = R.drawable.onboarding_first),
        titleRes = R.string.setup_complete,
        mainButtonTitleRes = R.string.start_saving,
        secondaryButtonTitleRes = null,
    ),
)
