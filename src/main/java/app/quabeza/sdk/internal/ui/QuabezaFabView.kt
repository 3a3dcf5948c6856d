/*
 * Shows a draggable floating button in an accessibility-overlay window, with the composable body
 * supplied by subclasses through createContent. The companion's createLayoutParams builds the
 * window parameters, anchored at the bottom end, from a stored position or from the bottom inset.
 * createFabMessageView then measures the screen width, picks the stick edge from the stored
 * position, and inflates a ComposeView. It attaches FabTouchListener and FabContent, both given
 * this instance, so they share the touch fields and movementFlow. While a drag is under way, a
 * second window shows a dismiss target, and its position is published into the shared
 * PopupViewData.
 */
package app.quabeza.sdk.internal.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.PixelFormat
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.ui.compose.FabConstants
import app.quabeza.sdk.internal.ui.compose.FabStickEdge
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

internal abstract class QuabezaFabView(
    val context: Context,
) {
    abstract fun createContent(isMoving: Boolean, fabStickEdge: FabStickEdge, data: PopupViewData, onAutoDismiss: () -> Unit): @Composable () -> Unit

    val dismissed = AtomicBoolean(false)
    /**
     * Stays 0 until createFabMessageView runs. Both the edge choice and the dismiss-target
     * position conversion depend on it.
     */
    var screenWidth = 0
        private set

    // touch state shared by FabTouchListener and FabContent
    var startParamX = 0
    var startParamY = 0
    var touchDownX = 0f
    var touchDownY = 0f
    val dragStarted = AtomicBoolean(false)
    var layoutApplied = false

    val movementFlow = MutableStateFlow(
        FabMovement(
            isMoving = false,
            fabStickEdge = FabStickEdge.End
        )
    )

    /**
     * Mirrors movementFlow on the main dispatcher. Because it starts eagerly, it tracks every
     * update from creation on, without waiting for a collector.
     */
    val movementState: StateFlow<FabMovement> = movementFlow.stateIn(
        scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()),
        started = SharingStarted.Eagerly,
        initialValue = FabMovement(false, fabStickEdge = FabStickEdge.End)
    )

    fun createFabMessageView(
        data: PopupViewData,
        layoutParams: LayoutParams,
        windowManager: WindowManager,
        onDisplay: () -> Unit,
        onAction: (Unit) -> Unit,
        onAutoDismiss: () -> Unit,
    ): View {

        // On API 30 and later, the width comes from the current window bounds; older versions fall
        // back to the default display metrics.
        screenWidth =  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val bounds = windowManager.currentWindowMetrics.bounds
            bounds.width()
        } else {
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.widthPixels
        }

        val positionData = data.getData<FabPositionData?>(PopupViewData.PopupViewDataType.FAB_POSITION_DATA)
        val positionCallback = data.getData<(() -> Unit)?>(PopupViewData.PopupViewDataType.FAB_POSITION_CALLBACK)

        if (positionData != null) {
            // Offsets count from the right edge because of the END gravity, so a large positionX
            // means the button sits on the left half. For example, with screenWidth 1080 and
            // positionX 700, 700 > 540, so the edge is Start.
            val edge = if (positionData.positionX > (screenWidth / 2)) {
                FabStickEdge.Start
            } else {
                FabStickEdge.End
            }

            // Only the edge is replaced; a movement already in progress keeps its isMoving flag.
            movementFlow.update { curr ->
                FabMovement(
                    isMoving = curr.isMoving,
                    fabStickEdge = edge
                )
            }
        }

        // The cast requires the layout's root to be a ComposeView; any other root throws here.
        val fabView = LayoutInflater.from(context).inflate(R.layout.fab_popup, null) as ComposeView

        // Taps, drags, edge snaps and the drag onto the dismiss target, which shows while the FAB
        // is dragged.
        fabView.setOnTouchListener(
            FabTouchListener(
                composeView = fabView,
                popupViewData = data,
                fabView = this,
                layoutParams = layoutParams,
                onDraggingChanged = { dragging -> showDismissTarget(dragging, data, windowManager) },
                onTap = onAction,
                onPressStart = positionCallback,
                onDismiss = onAutoDismiss,
                fabRootView = fabView,
                windowManager = windowManager,
                positionStore = positionData,
            )
        )

        // Removing the overlay window from the WindowManager detaches the view, which disposes the
        // composition.
        fabView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)

        // The overlay window has no activity view tree to inherit owners from, so Deps.context
        // must implement both owner interfaces or these casts throw.
        fabView.setViewTreeSavedStateRegistryOwner(Deps.context as SavedStateRegistryOwner)
        fabView.setViewTreeLifecycleOwner(Deps.context as LifecycleOwner)

        val content = FabContent(onDisplay, this, data, layoutParams, windowManager, fabView)
        fabView.setContent { content.invoke() }

        return fabView
    }

    /**
     * Holds the dismiss-target window while it is added. It is null otherwise, which lets repeated
     * drag signals avoid adding a second window.
     */
    private var dismissTarget: View? = null

    /**
     * Shows the dismiss target at the bottom of the screen while dragging, and hides it after.
     * The target reports its top-left corner in its window; the FAB's window counts from the
     * bottom right, so its position goes into DISMISS_FAB_POSITION_DATA in those terms.
     */
    private fun showDismissTarget(dragging: Boolean, data: PopupViewData, windowManager: WindowManager) {
        val shown = dismissTarget
        if (!dragging) {
            // Removed even before its first layout attached it, as a quick drag ends sooner.
            if (shown != null) windowManager.removeView(shown)
            dismissTarget = null
            // Clearing the entry ensures nothing reads a target position after the target is gone.
            data.values.remove(PopupViewData.PopupViewDataType.DISMISS_FAB_POSITION_DATA)
            return
        }
        // Further dragging=true calls while the target is shown change nothing.
        if (shown != null) return
        // Converts the button size from dp to px; for instance, 56 dp at density 3 gives 168 px.
        val targetSize = FabConstants.fabSize.value * context.resources.displayMetrics.density
        // The callback reads target's height, so target is declared before createView is given the
        // callback.
        lateinit var target: View
        // Converts from the target's top-left corner to bottom-right offsets. For example, with
        // screenWidth 1080, a target window height of 400, x = 100, y = 200 and targetSize 168,
        // positionY = 400 - 200 - 168 = 32 and positionX = 1080 - 100 - 168 = 812.
        target = FabDismissOverlayView().createView(context) { x, y ->
            data[PopupViewData.PopupViewDataType.DISMISS_FAB_POSITION_DATA] = FabPositionData(
                positionY = (target.height - y - targetSize).toInt(),
                positionX = (screenWidth - x - targetSize).toInt(),
            )
        }
        // The window is full width and wrap height, sits at the bottom, and takes neither focus
        // nor touches, so the drag gestures keep reaching the button's own window.
        windowManager.addView(target, LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT,
            LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
            LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_NOT_TOUCHABLE,
            PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.BOTTOM })
        dismissTarget = target
    }

    companion object {
        fun createLayoutParams(
            windowManager: WindowManager,
            data: PopupViewData,
        ): LayoutParams {
            val positionData = data.getData<FabPositionData?>(PopupViewData.PopupViewDataType.FAB_POSITION_DATA)
            // When the flag is absent, the message is shown, and the window then spans the full
            // width instead of wrapping the button.
            val shouldDisplayMessage = data.getData<Boolean?>(PopupViewData.PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE) ?: true

            val params = LayoutParams(
                if (shouldDisplayMessage) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            ).apply {
                // Under this gravity, x and y are offsets from the bottom-right corner.
                gravity = Gravity.BOTTOM or Gravity.END
            }

            // A value of -1 in either coordinate counts as having no saved position.
            if (positionData != null && positionData.positionY != -1 && positionData.positionX != -1) {
                params.x = positionData.positionX
                params.y = positionData.positionY
            } else {
                val bottomInset = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    val windowInsets = windowManager.currentWindowMetrics.windowInsets
                    windowInsets.bottomInset()
                } else {
                    0
                }

                val desiredPaddingDp = 8
                val scale = Resources.getSystem().displayMetrics.density
                val desiredPaddingPx = (desiredPaddingDp * scale).toInt()

                // With no saved position, x stays 0, so the button hugs the right edge. Its y is
                // the bottom inset (0 below API 30) plus 8 dp; at density 2.5, for example, that
                // is inset + 20 px.
                params.y = bottomInset + desiredPaddingPx
            }

            return params
        }
    }
}
