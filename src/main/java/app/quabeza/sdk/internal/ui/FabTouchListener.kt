/*
 * Turns raw touch events on the FAB window into taps, drags, edge snaps and dismissals. On every
 * event it reloads the dismiss position from PopupViewData. A move shifts the window relative to
 * the position saved at ACTION_DOWN, pulling it onto the dismiss position when it comes close.
 * Release either reports a tap, removes the window, or snaps it to a screen edge and stores that
 * position. Shared gesture state lives on QuabezaFabView, so FabContent sees each change through
 * movementFlow.
 */
package app.quabeza.sdk.internal.ui

import android.content.Context
import android.graphics.Point
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import app.quabeza.sdk.internal.ui.compose.FabStickEdge
import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.flow.update
import kotlin.math.abs

/**
 * Handles all touch interactions with the FAB window:
 * - **ACTION_DOWN** — record the initial touch coordinates.
 * - **ACTION_MOVE** — move the FAB (via `updateViewLayout`); when it comes within the
 *   dismiss radius of the saved dismiss position, snap it onto that position.
 * - **ACTION_UP / ACTION_CANCEL** — end the gesture: either snap to an edge
 *   (normal move) or dismiss the FAB (if it was released over the dismiss button).
 */
internal class FabTouchListener(
    private val composeView: ComposeView,
    private  val popupViewData: PopupViewData,
    private val fabView: QuabezaFabView,
    private val layoutParams: WindowManager.LayoutParams,
    /** Called when the user drag state changes — true when actively moving, false when released. */
    private val onDraggingChanged: (dragging: Boolean) -> Unit,
    /** Called when the user taps without moving. */
    private val onTap: (Unit) -> Unit,
    /** Called once, on the release of the first actual drag gesture (not a tap). */
    private val onPressStart: (() -> Unit)?,
    /** Called when the user releases the FAB over the dismiss zone. */
    private val onDismiss: () -> Unit,
    /** The root view of the FAB window (used for `updateViewLayout`, `removeView`). */
    private val fabRootView: View,
    /** Window manager for moving / removing the FAB window. */
    private val windowManager: WindowManager,
    /** When non-null, the last resting position is written here on ACTION_UP. */
    private val positionStore: FabPositionData?,
) : OnTouchListener {

    /** Saved dismiss position, read on every touch event. */
    private var savedPos: FabPositionData? = null

    /** Whether the FAB is currently within the dismiss radius during a drag. */
    private var inDismissZone = false

    /** Radius of the dismiss hit zone around the saved dismiss position, in px. */
    private val dismissRadiusPx: Int by lazy {
        // Computed on the first ACTION_MOVE that reaches the magnet check, then reused for all
        // later gestures.
        computeDismissRadius(composeView)
    }

    /**
     * Computes the *dismiss* radius (px) — the magnet range for swiping
     * the FAB toward the dismiss button (32dp).
     */
    private fun computeDismissRadius(composeView: ComposeView): Int {
        // 32 dp is converted to pixels and truncated, giving 64 px at density 2.0 and 88 px at
        // density 2.75.
        val ctx = composeView.context
        return (32f.dpToPx(ctx)).toInt()
    }

    /**
     * Converts another [Float] numeric value treated as dp to pixels.
     */
    private fun Float.dpToPx(context: Context): Float =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this,
            context.resources.displayMetrics
        )

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Re-read on every event, so a dismiss position published mid-gesture takes effect on the
        // next move; a null entry turns the magnet off.
        savedPos =
            popupViewData.get(PopupViewData.PopupViewDataType.DISMISS_FAB_POSITION_DATA) as FabPositionData?
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // No callback fires on down; returning true makes the following move and up events
                // of this gesture arrive here.
                fabView.startParamX = layoutParams.x
                fabView.startParamY = layoutParams.y
                fabView.touchDownX = event.rawX
                fabView.touchDownY = event.rawY

                return true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                val totalDx = event.rawX - fabView.touchDownX
                val totalDy = event.rawY - fabView.touchDownY

                if (event.action == MotionEvent.ACTION_UP) {
                    // If the touch didn't move much, it'll get
                    // redirected to be treated as a click.
                    if (abs(totalDx) < DRAG_THRESHOLD && abs(totalDy) < DRAG_THRESHOLD) {
                        // Both axes must stay under 10 px, so a release 6 px across and 12 px down
                        // is not a tap; a tap returns before the dismiss check, the snap and the
                        // position store.
                        onDraggingChanged(false)
                        // A drag that came back ends here too, so the next one starts afresh.
                        fabView.dragStarted.set(false)
                        fabView.movementFlow.update { it.copy(isMoving = false) }
                        onTap(Unit)
                        return true
                    } else {
                        // Notify only on the first completed drag
                        if (!fabView.dismissed.getAndSet(true)) {
                            onPressStart?.invoke()
                        }
                    }
                }

                if (event.action == MotionEvent.ACTION_CANCEL) {
                    // A cancelled gesture never dismisses the FAB and falls through to edge
                    // snapping.
                    inDismissZone = false
                }

                // Reset dragging state
                if (fabView.dragStarted.getAndSet(false)) {
                    // A release after moving between 10 and 25 px is not a tap, but it also never
                    // started a drag, so no false is reported here.
                    onDraggingChanged(false)
                }

                // Check if released over the dismiss zone
                if (inDismissZone) {
                    // onDismiss runs before the window is removed; the early return skips
                    // snapping, so movementFlow and positionStore keep their earlier values.
                    onDismiss()
                    // Remove the window immediately for instant feedback
                    try {
                        if (fabRootView.isAttachedToWindow) {
                            windowManager.removeView(fabRootView)
                        }
                    } catch (e: Exception) {
                        SLog.warn(
                            "something went wrong while dismissing FAB", e
                        )
                    }
                    return true
                }

                // Snap to the closest edge
                val currentX = event.rawX.toInt()
                // The edge follows the finger's raw x, not the window: with screenWidth 1080, a
                // release at rawX 700 is past 540 and gives x = 0 (End), while rawX 300 gives x =
                // 1080 minus the FAB's measured width (Start); the params hold WRAP_CONTENT.
                val stickEdge = if (currentX > (fabView.screenWidth / 2)) {
                    layoutParams.x = 0 // snap to right
                    FabStickEdge.End
                } else {
                    layoutParams.x = (fabView.screenWidth) - fabRootView.width // snap to left
                    FabStickEdge.Start
                }

                // Update fab state
                fabView.movementFlow.update { current ->
                    current.copy(isMoving = false, fabStickEdge = stickEdge)
                }

                // Written only after snapping, so the stored x is 0 or screenWidth minus the
                // FAB's width, paired with the y left by the last move.
                positionStore?.apply {
                    positionY = layoutParams.y
                    positionX = layoutParams.x
                }

                windowManager.updateViewLayout(fabRootView, layoutParams)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // Moves are consumed but ignored until FabContent has re-added the window with its
                // measured width.
                if (!fabView.layoutApplied) return true
                val dx = (event.rawX - fabView.touchDownX).toInt()
                val dy = (event.rawY - fabView.touchDownY).toInt()

                // Both offsets are subtracted: a finger moving 30 px right and 20 px down from
                // startParamX 100, startParamY 400 gives a target of 70, 380.
                val originalTargetX = fabView.startParamX - dx
                val originalTargetY = fabView.startParamY - dy


                SLog.noop("[fab] onTouch: x=$originalTargetX, y=$originalTargetY")

                // dismiss fab
                val targetPos = savedPos?.let { Point(it.positionX, it.positionY) }

                // Only magnet when we have a saved position to snap toward
                val dismissRadius = dismissRadiusPx.toLong()
                // With at most one candidate, the best-point search only tests the saved dismiss
                // position; distances stay squared in Long, which avoids a square root and Int
                // overflow.
                val (targetX, targetY, isInDismissZone) = run {
                    var bestPoint: Point? = null
                    var bestDistSq = Long.MAX_VALUE

                    if (targetPos != null) {
                        val dx = (originalTargetX - targetPos.x).toLong()
                        val dy = (originalTargetY - targetPos.y).toLong()
                        val distSq = dx * dx + dy * dy
                        if (distSq < bestDistSq) {
                            bestDistSq = distSq
                            bestPoint = targetPos
                        }
                    }

                    // With a 64 px radius, a target 40 px across and 30 px down from the saved
                    // position has distSq 2500, which is within 4096, so it snaps.
                    if (bestPoint != null && bestDistSq <= dismissRadius * dismissRadius) {
                        // Inside the dismiss hit zone — snap FAB to dismiss button's position.
                        val marginPx =
                            16f.dpToPx(composeView.context).toInt()
                        val offsetPx = 8f.dpToPx(composeView.context)
                            .toInt()

                        // The snap point takes half the 16 dp margin off x and half the 8 dp
                        // offset off y, which is 16 px and 8 px at density 2.0.
                        val container = Triple(
                            bestPoint.x - (marginPx / 2),
                            bestPoint.y - (offsetPx / 2),
                            true
                        )
                        container
                    } else {
                        Triple(originalTargetX, originalTargetY, false)
                    }
                }

                // Kept for the release; a later move back outside the radius clears it.
                inDismissZone = isInDismissZone

                // Apply position
                layoutParams.x = targetX
                layoutParams.y = targetY

                // Update movement state
                if ( abs(event.rawX - fabView.touchDownX) > 10f || abs(event.rawY - fabView.touchDownY) > 10f) {
                    // isMoving is raised once movement passes 10 px and lowered only on release,
                    // so the content stays in its moving state until the finger lifts.
                    fabView.movementFlow.update { it.copy(isMoving = true) }
                }

                // Notify dragging state when actual movement occurs
                if ((abs(event.rawX - fabView.touchDownX) > DRAG_TOLERANCE || abs(event.rawY - fabView.touchDownY) > DRAG_TOLERANCE) && !fabView.dragStarted.getAndSet(true)) {
                    // getAndSet makes onDraggingChanged(true) fire once per gesture, on the first
                    // move beyond 25 px on either axis.
                    onDraggingChanged(true)
                }

                // Move the window.
                windowManager.updateViewLayout(fabRootView, layoutParams)
                return true
            }
        }
        // Actions not matched above, such as secondary-pointer events, are reported as unhandled.
        return false
    }

    /**
     * Both thresholds are raw pixels, not dp, so they cover less physical distance on denser
     * screens.
     */
    private companion object {
        /** Movement (px) below which a release counts as a tap. */
        const val DRAG_THRESHOLD = 10f

        /** Movement (px) above which a drag is reported as started. */
        const val DRAG_TOLERANCE = 25f
    }
}
