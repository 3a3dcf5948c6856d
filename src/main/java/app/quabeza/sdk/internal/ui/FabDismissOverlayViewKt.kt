/*
 * Draws a full-width strip whose gray gradient runs from fully transparent at the top to solid at
 * the bottom, with a circular close target at the bottom center. Each time the target is
 * positioned in the window, its top-left window position is sent to the caller's
 * onPositionCallback. No state is kept here: the caller receives every position report and decides
 * what to do with it.
 */
@file:JvmName("FabDismissOverlayViewKt")

package app.quabeza.sdk.internal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.dp

import app.quabeza.sdk.internal.ui.compose.FabConstants
import app.quabeza.sdk.internal.utils.SLog

@Composable
internal fun FabDismissOverlayContent(onPositionCallback: (Float, Float) -> Unit) {
    // The outer alpha scales every gradient stop, so the bottom stop at alpha 1f shows at 0.6 and
    // the top stop stays at 0.
    Box(
        modifier = Modifier
            .alpha(0.6f)
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        Color.Gray.copy(alpha = 0f),
                        Color.Gray.copy(alpha = 0.25f),
                        Color.Gray.copy(alpha = 0.5f),
                        Color.Gray.copy(alpha = 0.75f),
                        Color.Gray.copy(alpha = 1f),
                    )
                )
            ),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Alpha compounds with the outer 0.6, so the circle draws at about 0.48 opacity. Because
        // padding comes before size, the circle is FabSize, the box is 32dp taller, and
        // onGloballyPositioned measures the circle itself.
        Box(
            modifier = Modifier
                .alpha(0.8f)
                .padding(vertical = 16.dp)
                .size(FabConstants.fabSize)
                .background(color = MaterialTheme.colorScheme.onBackground, shape = CircleShape)
                .onGloballyPositioned {
                    // This runs on every layout pass that moves the target, so the callback may
                    // fire many times.
                    reportPosition(onPositionCallback, it)
                },
            contentAlignment = Alignment.TopStart
        ) {
            Icon(
                Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier
                    .padding(10.dp)
                    .fillMaxSize(),
                tint = Color.White
            )
        }
    }
}

// Passes the dismiss target's window position (x, y) to the callback.
private fun reportPosition(
    callback: (Float, Float) -> Unit,
    coordinates: LayoutCoordinates,
) {
    // This gives the top-left corner of the circle in window pixels, not its center.
    val position = coordinates.positionInWindow()

    SLog.noop("[fab] FabDismissOverlayView: $position")

    callback(position.x, position.y)
}
