package app.quabeza.sdk.external

/**
 * Custom logging controller functions
 */
public interface CustomLogger {
  /**
   * Log a debug message
   */
  public fun d(message: String)

  /**
   * Log an info message
   */
  public fun i(message: String)

  /**
   * Log an error message
   */
  public fun e(message: String, throwable: Throwable? = null)
}
