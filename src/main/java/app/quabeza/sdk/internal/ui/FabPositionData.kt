package app.quabeza.sdk.internal.ui

/**
 * Both coordinates start at -1 and can be updated in place.
 */
data class FabPositionData(
    var y: Int = -1,
    var x: Int = -1
)
