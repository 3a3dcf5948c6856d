package app.quabeza.sdk.internal.ui.compose

/**
 * The screen side the floating button snaps to.
 */
enum class FabStickEdge {
    Start,
    End,
}
