/*
 * Drives the floating coupon button under Robolectric: FabOnScreen shows it through PopupDisplay,
 * sends MotionEvents straight to its view and reads back the window layout params that dragging
 * writes. Position and window changes land only after the main looper runs, so run repeatedly
 * idles the looper and forces Compose layout on each window until a condition holds. The tests
 * call FabOnScreen.start before building one. The FabPositionData passed in is the same object the
 * FAB writes its final position into, so a second FabOnScreen built from it shows where the first
 * one was left.
 */
package app.quabeza.sdk.internal.ui

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import app.quabeza.sdk.appContext
import app.quabeza.sdk.giveTheHostAppALabelAndIcon
import app.quabeza.sdk.connectAccessibilityService
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.startSdk
import app.quabeza.sdk.waitUntil
import java.time.Duration
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The coupon FAB as the nodes show it, over the accessibility service's window. */
private class FabOnScreen(val position: FabPositionData = FabPositionData()) {
    val display = PopupDisplay()
    val data = PopupViewData().apply {
        values[PopupViewData.PopupViewDataType.COUPON_LIST] = emptyList<Any>()
        // Stored by reference; the first test checks that a release writes the FAB's x and y back
        // into this object.
        values[PopupViewData.PopupViewDataType.FAB_POSITION_DATA] = position
        values[PopupViewData.PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE] = true
    }
    /**
     * Incremented by the onAction and onDismissAction callbacks given to show.
     */
    var taps = 0
    var dismissals = 0
    /**
     * Kept from the last ACTION_DOWN, so every later event of the same gesture carries that down
     * time.
     */
    private var downTime = 0L

    init {
        // Construction returns only after the FAB has settled to its own width, so callers can
        // touch it at once.
        display.show(PopupViewType.FabMessageCopyCode, onAction = { taps++ }, onDismissAction = { dismissals++ }, data = data)
        // The message pill shrinks, then the FAB's window is re-added at its own width and drags.
        run { params().width == WindowManager.LayoutParams.WRAP_CONTENT }
    }

    /**
     * The view of the popup now showing; the !! throws once nothing is showing, for example after
     * a dismissal.
     */
    val fab: View get() = display.currentPopup!!.second.view
    /**
     * Its x and y are what a drag changes, counted from the right and bottom of the screen, as the
     * tests below show.
     */
    fun params() = fab.layoutParams as WindowManager.LayoutParams
    val screenWidth get() = windowManager().currentWindowMetrics.bounds.width()

    fun touch(action: Int, x: Float, y: Float) {
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis()
        // Meta state 0. Only the differences between the points of a gesture move the FAB, so raw
        // view coordinates are enough.
        fab.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0))
    }

    @OptIn(ExperimentalComposeUiApi::class)
    fun run(condition: () -> Boolean) = waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        windows().forEach { ((it as? ComposeView)?.getChildAt(0) as? RootForTest)?.measureAndLayoutForTest() }
        condition()
    }

    companion object {
        fun start() {
            startSdk()
            giveTheHostAppALabelAndIcon()
            connectAccessibilityService()
        }

        fun windowManager() = Deps.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        /**
         * Windows added through this manager, as Robolectric's shadow records them; the tests
         * count them to see the dismiss target come and go.
         */
        fun windows(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(windowManager()).views
    }
}

@RunWith(RobolectricTestRunner::class)
class FabTouchTest {

    @Test
    fun aTapActsADragMovesAndAReleaseSnapsToTheNearerSideWhereTheNextFabStays() {
        FabOnScreen.start()
        val first = FabOnScreen()
        first.touch(MotionEvent.ACTION_DOWN, 300f, 400f)
        // A wobble of 2 px and 1 px between down and up still counts as a tap.
        first.touch(MotionEvent.ACTION_UP, 302f, 401f)
        assertEquals(1, first.taps)

        val startX = first.params().x
        val startY = first.params().y
        first.touch(MotionEvent.ACTION_DOWN, 300f, 400f)
        first.touch(MotionEvent.ACTION_MOVE, 200f, 380f)
        // x is counted from the right and y from the bottom, so moving the finger 100 px left and
        // 20 px up raises x by 100 and y by 20.
        assertEquals(startX + 100, first.params().x)
        assertEquals(startY + 20, first.params().y)
        first.touch(MotionEvent.ACTION_MOVE, 100f, 300f)
        first.touch(MotionEvent.ACTION_UP, 100f, 300f)
        // Waits until the FAB's own window is the only one left before the snap is checked.
        first.run { FabOnScreen.windows() == listOf(first.fab) }

        // Released left of the middle: the FAB's right edge sits its own width from the screen's.
        val width = first.fab.width
        // Keeps the snap check meaningful: resting at the left edge means x = screenWidth - width,
        // e.g. 1080 - 168 = 912.
        assertTrue("FAB width $width", width in 1 until first.screenWidth)
        assertEquals(first.screenWidth - width, first.params().x)
        assertEquals(first.params().x, first.position.positionX)
        assertEquals(first.params().y, first.position.positionY)
        assertEquals(0, first.dismissals)

        val kept = first.params().y
        // The first FAB is dismissed before the next is shown, so that currentPopup belongs to the
        // new one.
        first.display.dismiss()
        val next = FabOnScreen(first.position)
        // A FAB built from the same position data appears exactly where the first was left.
        assertEquals(first.screenWidth - width, next.params().x)
        assertEquals(kept, next.params().y)
    }

    @Test
    fun aFabDraggedOntoTheDismissTargetIsPulledOnAndDismissedOnRelease() {
        FabOnScreen.start()
        val shown = FabOnScreen()
        // A drag that comes back to where it began is a tap, and the next drag starts afresh.
        shown.touch(MotionEvent.ACTION_DOWN, 300f, 400f)
        shown.touch(MotionEvent.ACTION_MOVE, 250f, 350f)
        shown.touch(MotionEvent.ACTION_MOVE, 302f, 401f)
        shown.touch(MotionEvent.ACTION_UP, 302f, 401f)
        assertEquals(1, shown.taps)
        val x0 = shown.params().x
        val y0 = shown.params().y
        shown.touch(MotionEvent.ACTION_DOWN, 300f, 400f)
        // A move of 50 px on each axis starts a drag, which adds the dismiss target as a second
        // window.
        shown.touch(MotionEvent.ACTION_MOVE, 250f, 350f)
        // The target shows at the bottom middle and says where it is, counted from the bottom right.
        shown.run { shown.data[PopupViewData.PopupViewDataType.DISMISS_FAB_POSITION_DATA] != null }
        assertEquals(2, FabOnScreen.windows().size)
        val target = shown.data[PopupViewData.PopupViewDataType.DISMISS_FAB_POSITION_DATA] as FabPositionData
        val density = appContext.resources.displayMetrics.density
        // The target is 52 dp square, 16 dp up from the bottom. At density 2 on a 1080 px wide
        // screen it is 104 px wide and centred at x = (1080 - 104) / 2 = 488, with one pixel of
        // rounding allowed.
        val targetSize = (52 * density).toInt()
        assertTrue("target x ${target.positionX}", abs(target.positionX - (shown.screenWidth - targetSize) / 2) <= 1)
        assertEquals((16 * density).toInt(), target.positionY)

        // Within 32 dp of the target the FAB is pulled onto it.
        val nearX = 300f - (target.positionX - x0) - 10
        // Without the pull these would put the FAB at target x + 10 and target y - 10, well inside
        // 32 dp.
        val nearY = 400f - (target.positionY - y0) + 10
        shown.touch(MotionEvent.ACTION_MOVE, nearX, nearY)
        // Once pulled, the FAB sits 8 dp short of the target's x and 4 dp short of its y, wherever
        // the finger is.
        assertEquals(target.positionX - (8 * density).toInt(), shown.params().x)
        assertEquals(target.positionY - (4 * density).toInt(), shown.params().y)

        shown.touch(MotionEvent.ACTION_UP, nearX, nearY)
        // Releasing on the target removes every window, both the FAB and the target.
        shown.run { FabOnScreen.windows().isEmpty() }
        assertEquals(1, shown.dismissals)
        // The drag onto the target added no tap; the one tap counted is the earlier one.
        assertEquals(1, shown.taps)
    }
}
