package app.quabeza.sdk.external

/**
 * Listener interface for receiving Quabeza SDK semantic events.
 * Implement this to be notified when the SDK emits onboarding lifecycle events
 */
public interface QuabezaEventListener {
  /**
   * Called whenever the SDK emits a semantic event.
   */
  public fun onQuabezaEvent(event: QuabezaEvent)
}
