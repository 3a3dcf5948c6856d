package app.quabeza.sdk.external

/**
 * SDK event types reported to the QuabezaEventListener.
 * Each event carries an explicit integer value.
 */
public enum class QuabezaEvent(public val value: Int) {
  /**
   * Values are spaced 1000 apart; keep new values distinct.
   */
  ONBOARDING_STARTED(1000),
  ONBOARDING_ABANDONED(2000),
  ONBOARDING_FINISHED(3000)
}
