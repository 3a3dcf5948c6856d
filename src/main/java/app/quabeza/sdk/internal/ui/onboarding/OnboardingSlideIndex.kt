package app.quabeza.sdk.internal.ui.onboarding

/**
 * Position of an onboarding slide; the pager shows slides sorted by order.
 */
enum class OnboardingSlideIndex(val order: Int) {
    FIRST(0),
    SECOND(1),
    THIRD(2),
    FORTH(3),
}
