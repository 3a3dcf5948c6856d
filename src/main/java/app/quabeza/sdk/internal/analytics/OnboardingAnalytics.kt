/*
 * Records onboarding steps as Onboarding-category events. Every method builds a fresh builder,
 * sets the event type, adds any parameters as strings and passes only the builder to
 * Analytics.trackEvent. The Fab and Install events, by contrast, also pass an immediate flag. The
 * methods share no state, so they can be called in any order, and each call sends exactly one
 * event.
 */
package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.Deps

internal object OnboardingAnalytics {
  fun trackShowWithOfferCount() {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
    builder.setEventType("show")
    // Reads a stored count, which is 0 when the key is absent. For example, a stored 3 adds
    // offer_display_count "3", while 0 or a negative count omits the parameter.
    val count = Deps.appPreferences.getInt("offer_display_event_count", 0)
    if (count > 0) {
      builder.addParam("offer_display_count", count.toString())
    }
    Analytics.trackEvent(builder)
  }
  fun trackQuestionnaireShow() {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
    builder.setEventType("questionnaire_show")
    Analytics.trackEvent(builder)
  }

  fun trackQuestionnaireClose() {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
    builder.setEventType("questionnaire_close")
    Analytics.trackEvent(builder)
  }

  fun trackQuestionnaireSubmit(choiceNumber: Int) {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
    builder.setEventType("questionnaire_submit")
    // The choice is sent as its decimal text, so 2 becomes "2".
    builder.addParam("choice", choiceNumber.toString())
    Analytics.trackEvent(builder)
  }

  fun trackBack(currentStep: Int, fromOs: Boolean) {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
    builder.setEventType("back")
    builder.addParam("step_no", currentStep.toString())
    // A true fromOs yields "os" and false yields "in-app". The step is also sent as text, for
    // example "4".
    builder.addParam("type", if (fromOs) "os" else "in-app")

    Analytics.trackEvent(builder)
  }

  fun trackClose() {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
    builder.setEventType("close")
    Analytics.trackEvent(builder)
  }

  fun trackNext(currentStep: Int) {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
    // The step is appended with no separator, so step 2 sends "next2". The two swipe events below
    // follow the same pattern.
    builder.setEventType("next$currentStep")
    Analytics.trackEvent(builder)
  }

  fun trackSwipeForward(currentStep: Int) {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
    builder.setEventType("swipe_forward$currentStep")
    Analytics.trackEvent(builder)
  }

  fun trackSwipeBack(currentStep: Int) {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
    builder.setEventType("swipe_back$currentStep")
    Analytics.trackEvent(builder)
  }

  fun trackEnableIntegration() {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
    builder.setEventType("enable_integration")
    Analytics.trackEvent(builder)
  }

  fun trackNotNow() {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
    builder.setEventType("not_now")
    Analytics.trackEvent(builder)
  }

  fun trackPermission(isGranted: Boolean) {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
    builder.setEventType("permission")
    // Sent as the text "true" or "false".
    builder.addParam("granted", isGranted.toString())
    Analytics.trackEvent(builder)
  }

  fun trackBackToApp() {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
    builder.setEventType("back_to_app")
    Analytics.trackEvent(builder)
  }

  fun trackMoreDetailsShow() {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
    builder.setEventType("more_details_show")
    Analytics.trackEvent(builder)
  }

  fun trackMoreDetailsClose() {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
    builder.setEventType("more_details_close")
    Analytics.trackEvent(builder)
  }

  fun trackMoreDetailsAck() {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Onboarding)
    builder.setEventType("more_details_ack")
    Analytics.trackEvent(builder)
  }
}
