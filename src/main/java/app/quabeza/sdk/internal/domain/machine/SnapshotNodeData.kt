/*
 * Holds a timestamp together with an untyped cache map.
 */
package app.quabeza.sdk.internal.domain.machine

internal class SnapshotNodeData(
    val timestamp: Long,
    val cache: Map<*, *>
)
