/*
 * Holds an experiment's enabled switch and a boolean per variation key.
 */
package app.quabeza.sdk.external

public data class Experiment(
  public val enabled: Boolean,
  public val variations: Map<String, Boolean>
)
