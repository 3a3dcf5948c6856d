/*
 * Composes the content of a FAB window and keeps it in step with drag state. It reads
 * movementState from the QuabezaFabView, so every FabMovement change from the touch listener
 * recomposes the content with new isMoving and edge values. The content's onRepositioned callback
 * runs repositionFab, which does the one-time re-add of the window that lets drag moves through.
 */
package app.quabeza.sdk.internal.ui

import android.view.View
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.Dispatchers

/**
 * The Composable root for a FAB window.
 *
 * Runs [onEffect] when the content enters the composition, collects the FAB
 * movement state and renders the content created by [QuabezaFabView.createContent].
 * The content is given a callback that re-adds the window with a wrap-content
 * width on first layout.
 */
internal class FabContent(
    /** Called via [LaunchedEffect] when the content enters the composition. */
    private val onEffect: () -> Unit,
    /** The view whose content the FAB displays. */
    private val fabView: QuabezaFabView,
    /** Data passed to the FAB content. */
    private val popupViewData: PopupViewData,
    /** Fab layout params */
    private val layoutParams: WindowManager.LayoutParams,
    /** Window manager controller. */
    private val windowManager: WindowManager,
    /** FAB root view.*/
    private val fabRootView: View
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Keyed on Unit, onEffect runs once each time this enters the composition, not on
        // recompositions.
        LaunchedEffect(Unit) { onEffect() }

        val fabState = fabView.movementState.collectAsState(Dispatchers.Main.immediate)

        // A new onRepositioned lambda is passed on every recomposition; the content may call it
        // many times, but only the first successful call re-adds the window.
        fabView.createContent(
            fabState.value.isMoving,
            fabState.value.fabStickEdge,
            popupViewData,
            {
                repositionFab(fabView, layoutParams, windowManager, fabRootView)
            }
        ).invoke()
    }

    companion object {
        /**
         * If removeView or addView throws, layoutApplied stays false, so drag moves stay ignored
         * and the next callback tries again; the failure path only pushes the current params
         * through updateViewLayout, and errors there are logged too.
         */
        private fun repositionFab(
            fabView: QuabezaFabView,
            layoutParams: WindowManager.LayoutParams,
            windowManager: WindowManager,
            fabRootView: View
        ) { runCatching {
                // On first layout, re-add the window
                // with a wrap-content width.
                if (!fabView.layoutApplied) {
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
                    windowManager.removeView(fabRootView)
                    windowManager.addView(fabRootView, layoutParams)
                }
                fabView.layoutApplied = true

            }.onFailure {
                try {
                    SLog.warn("something went wrong while repositioning FAB", it)
                    windowManager.updateViewLayout(fabRootView, layoutParams)
                } catch (e: Throwable) {
                    SLog.warn("something went wrong while updating FAB layout", e)
                }
            }
        }
    }
}
