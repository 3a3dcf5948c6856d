/*
 * Enumerates requirements the SDK can name; accessibility is the only one.
 */
package app.quabeza.sdk.external

public enum class SdkRequirement {
  ACCESSIBILITY
}
