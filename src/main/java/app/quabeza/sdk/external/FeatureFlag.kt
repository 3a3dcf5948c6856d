package app.quabeza.sdk.external

/**
 * Contract for feature flags used by the SDK.
 * Implementations provide the key identifying the flag.
 * If the flag has variations, override `variations` to return the list of variation IDs.
 */
public interface FeatureFlag {
  /** The key identifying this flag. */
  public val key: String

  /**
   * List of variation IDs for this flag. Empty by default for boolean-only flags.
   * Override for string-based variations.
   */
  public val variations: List<String>
    get() = emptyList()
}
