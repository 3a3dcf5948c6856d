/*
 * Mutable x and y position of the button, both defaulting to -1.
 */
package app.quabeza.sdk.internal.ui

data class FabPositionData(
    var positionY: Int = -1,
    var positionX: Int = -1
)
