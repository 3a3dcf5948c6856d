package app.quabeza.sdk.internal.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.PixelFormat
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.ui.compose.FabStickEdge
import app.quabeza.sdk.internal.utils.SLog
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * Base for the floating button shown in a window overlay; subclasses supply the Compose content,
 * this class handles dragging, edge snapping and window placement.
 */
internal abstract class QuabezaFabView(
    val context: Context,
) {
    abstract fun createContent(isMoving: Boolean, fabStickEdge: FabStickEdge, data: PopupViewData, onAutoDismiss: () -> Unit): @Composable () -> Unit

    /**
     * Set on the first drag release so the position callback runs at most once per instance.
     */
    private val dismissed = AtomicBoolean(false)
    /**
     * Measured once in createFabMessageView and used as the midpoint reference for choosing a
     * side.
     */
    private var screenWidth = 0

    // touch state shared by the drag handling
    private var startX = 0
    private var startY = 0
    private var touchStartX = 0f
    private var touchStartY = 0f
    private var isDragging = false

    /**
     * Single source for the moving flag and snapped edge; both touch handling and the composition
     * read it.
     */
    private val movementState = MutableStateFlow(
        FabMovement(
            isMoving = false,
            fabStickEdge = FabStickEdge.End
        )
    )

    /**
     * Eagerly shared on the main thread so the composition sees the current edge as soon as it
     * collects.
     */
    private val movement: StateFlow<FabMovement> = movementState.stateIn(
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

        // The window metrics API exists only from Android R; older versions read the deprecated
        // display metrics.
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
            // With END gravity x counts from the right edge, so a saved x beyond half the width
            // means the button sits on the left.
            val edge = if (positionData.positionX > (screenWidth / 2)) {
                FabStickEdge.Start
            } else {
                FabStickEdge.End
            }

            movementState.update { curr ->
                FabMovement(
                    isMoving = curr.isMoving,
                    fabStickEdge = edge
                )
            }
        }

        val fabView = LayoutInflater.from(context).inflate(R.layout.fab_popup, null) as ComposeView

        fabView.setOnTouchListener { _, event ->
            val lp = layoutParams
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = lp.x
                    startY = lp.y
                    touchStartX = event.rawX
                    touchStartY = event.rawY
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Moves are ignored until the content's auto-dismiss callback has set
                    // isDragging.
                    if (!isDragging) return@setOnTouchListener true
                    // Deltas are subtracted because BOTTOM|END gravity makes x grow leftward and y
                    // grow upward.
                    lp.x = startX - (event.rawX - touchStartX).toInt()
                    lp.y = startY - (event.rawY - touchStartY).toInt()

                    movementState.update { curr ->
                        FabMovement(
                            isMoving = true,
                            fabStickEdge = curr.fabStickEdge
                        )
                    }

                    windowManager.updateViewLayout(fabView, lp)
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val deltaX = event.rawX - touchStartX
                    val deltaY = event.rawY - touchStartY
                    // A release within 10 px on both axes counts as a tap: it fires the action and
                    // skips snapping and saving.
                    if (event.action == MotionEvent.ACTION_UP &&
                        abs(deltaX) < 10 && abs(deltaY) < 10) {
                        onAction(Unit)
                        return@setOnTouchListener true
                    }

                    if (event.action == MotionEvent.ACTION_UP && !dismissed.getAndSet(true)) {
                        positionCallback?.invoke()
                    }

                    // Snaps to the nearer side: releasing right of centre gives x 0 (right edge),
                    // otherwise the width minus the button width.
                    val targetX = if (event.rawX.toInt() > screenWidth / 2) {
                        0
                    } else {
                        screenWidth - lp.width
                    }
                    lp.x = targetX

                    val edge = if (event.rawX.toInt() > screenWidth / 2) {
                        FabStickEdge.End
                    } else {
                        FabStickEdge.Start
                    }

                    movementState.update { curr ->
                        FabMovement(
                            isMoving = false,
                            fabStickEdge = edge
                        )
                    }

                    // Writes the snapped position back into the shared object so the next
                    // createLayoutParams reuses it.
                    positionData?.let {
                        it.positionY = lp.y
                        it.positionX = lp.x
                    }

                    windowManager.updateViewLayout(fabView, lp)
                    true
                }
                else -> false
            }
        }

        fabView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)

        // Deps.context must implement both owner interfaces or these casts throw; a ComposeView
        // outside an activity needs them to compose.
        fabView.setViewTreeSavedStateRegistryOwner(Deps.context as SavedStateRegistryOwner)
        fabView.setViewTreeLifecycleOwner(Deps.context as LifecycleOwner)

        fabView.setContent {
            LaunchedEffect(Unit) {
                onDisplay()
            }

            val (isMoving, fabStickEdge) = movement.collectAsState(Dispatchers.Main.immediate).value

            val content = createContent(isMoving, fabStickEdge, data) {
                try {
                    // Only the first call shrinks the window to WRAP_CONTENT and re-adds the view;
                    // later calls just keep isDragging set.
                    if (!isDragging) {
                        layoutParams.width = LayoutParams.WRAP_CONTENT
                        windowManager.removeView(fabView)
                        windowManager.addView(fabView, layoutParams)
                    }
                    isDragging = true
                } catch (t: Throwable) {
                    val e = t

                    // If re-adding fails, a plain layout update is tried, and any failure there is
                    // only logged.
                    try {
                        val message = "something went wrong while repositioning FAB"
                        Log.e("[quabeza]", message, e)
                        SLog.customLogger?.e(message, e)
                        windowManager.updateViewLayout(fabView, layoutParams)
                    } catch (tt: Throwable) {
                        val ee = tt
                        val message = "something went wrong while updating FAB layout"
                        Log.e("[quabeza]", message, ee)
                        SLog.customLogger?.e(message, ee)
                    }
                }
            }

            content.invoke()
        }

        return fabView
    }

    companion object {
        fun createLayoutParams(
            windowManager: WindowManager,
            data: PopupViewData,
        ): LayoutParams {
            val positionData = data.getData<FabPositionData?>(PopupViewData.PopupViewDataType.FAB_POSITION_DATA)
            // Absent flag defaults to showing the message, which uses a full-width window.
            val shouldDisplayMessage = data.getData<Boolean?>(PopupViewData.PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE) ?: true

            val params = LayoutParams(
                if (shouldDisplayMessage) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.END
            }

            // -1 in either coordinate means no saved position.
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

                // Default sits 8 dp above the bottom inset; at density 2.75 that is 22 px plus the
                // inset, which is 0 before Android R.
                val desiredPaddingDp = 8
                val scale = Resources.getSystem().displayMetrics.density
                val desiredPaddingPx = (desiredPaddingDp * scale).toInt()

                params.y = bottomInset + desiredPaddingPx
            }

            return params
        }
    }
}
