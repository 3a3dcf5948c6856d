/*
 * Mutable, process-wide worker timeout in seconds and attempt limit.
 */
package app.quabeza.sdk.internal.data.network

object WorkerConstants {
    var timeoutSeconds = 30L
    var maxAttempts = 5
}
