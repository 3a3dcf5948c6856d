/*
 * Records whether the button is moving and which edge it sticks to.
 */
package app.quabeza.sdk.internal.ui

import app.quabeza.sdk.internal.ui.compose.FabStickEdge

internal data class FabMovement(val isMoving: Boolean, val fabStickEdge: FabStickEdge)
