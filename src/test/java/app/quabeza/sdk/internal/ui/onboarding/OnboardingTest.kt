/*
 * Renders the onboarding activity under Robolectric with native graphics and checks what it draws
 * and does: button colours from the default or a patched customization JSON, the host's app name,
 * restoring after a rotation, every slide coming to rest, and the event sent on backing out.
 * openOnboarding launches it as a host would, through the SDK facade, then builds the activity
 * from the intent the host started. Before any assertion, settle drains the main looper within a
 * bound of time and tasks. Colour checks draw a button into a bitmap, then sample one pixel or
 * collect every colour.
 */
package app.quabeza.sdk.internal.ui.onboarding

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.quabeza.sdk.R
import app.quabeza.sdk.appContext
import app.quabeza.sdk.giveTheHostAppALabelAndIcon
import app.quabeza.sdk.external.QuabezaEvent
import app.quabeza.sdk.external.QuabezaEventListener
import app.quabeza.sdk.external.QuabezaSdkFacade
import app.quabeza.sdk.startSdk
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * A host activity opens the onboarding, with the given customization JSON or the default one, and
 * the state it saved before a rotation, if any.
 */
private fun openOnboarding(customizationJson: String? = null, savedState: Bundle? = null): OnboardingActivity {
    startSdk()
    giveTheHostAppALabelAndIcon()
    // A bare Activity serves as the host; Robolectric records the activity it asks to start.
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    if (customizationJson == null) {
        // Only the two-argument call passes custom JSON; the tests treat this one as giving the
        // default customization.
        QuabezaSdkFacade.launchSdkOnboardingActivity(host)
    } else {
        QuabezaSdkFacade.launchSdkOnboardingActivity(host, customizationJson)
    }
    // The intent the facade started, so the activity receives exactly what the launch put in it.
    val controller = Robolectric.buildActivity(OnboardingActivity::class.java, shadowOf(host).nextStartedActivity)
    // setup(savedState) creates the activity from a saved bundle, as after a rotation.
    val onboarding = (if (savedState == null) controller.setup() else controller.setup(savedState)).get()
    settle()
    return onboarding
}

/**
 * Runs what the main looper holds for the next second of its clock, at most 2000 tasks, so a
 * screen that keeps laying itself out fails a test instead of hanging it.
 */
private fun settle() {
    val looper = shadowOf(Looper.getMainLooper())
    // Robolectric's clock is paused, so end is one second ahead of the looper's own time.
    val end = SystemClock.uptimeMillis() + 1000
    repeat(2000) {
        val next = looper.nextScheduledTaskTime.toMillis()
        // A time of 0 means nothing is queued. Tasks due after end are left unrun, so delayed
        // posts further out never fire.
        if (next == 0L || next > end) return
        // Running a task also moves the looper's clock to the time it was due.
        looper.runOneTask()
    }
}

/** The button drawn once to a bitmap. */
private fun Button.drawn(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

/** The button drawn, sampled at a fraction of its width, halfway down. */
private fun Button.pixelAt(fraction: Float): Int = drawn().getPixel((width * fraction).toInt(), height / 2)

/** Every colour in the button as drawn. */
private fun Button.colours(): Set<Int> = drawn().let { bitmap ->
    IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }.toSet()
}

/** The onboarding with the pager moved through slides 1 to the given one. */
private fun OnboardingActivity.onSlide(slide: Int) = apply {
    // Moves one page at a time and settles after each, so slide 3 passes through 1 and 2. For
    // slide 0 the range is empty and the pager stays put.
    for (position in 1..slide) {
        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(position, false)
        settle()
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingTest {

    @Test
    fun theTurnOnButtonShowsTheDefaultCustomizationsColour() {
        val turnOn = openOnboarding().findViewById<Button>(R.id.primary_button)
        assertEquals("Turn on", turnOn.text.toString())
        // The default customization's primary back colour is #003ED5; the gradient test below
        // patches exactly that entry.
        assertEquals(Color.parseColor("#003ED5"), turnOn.pixelAt(0.25f))
    }

    @Test
    fun moreDetailsIsDrawnOnThePrimaryFillInThePrimaryTextColour() {
        val moreDetails = openOnboarding().onSlide(1).findViewById<Button>(R.id.moreDetails_button)
        val colours = moreDetails.colours()
        // Fill and text colour only have to appear somewhere in the drawn pixels; on failure the
        // message lists every colour found.
        assertTrue(colours.map(Integer::toHexString).toString(), Color.parseColor("#003ED5") in colours && Color.WHITE in colours)
    }

    @Test
    fun notNowOnTheLastSlideIsDrawnInTheSecondaryTextColour() {
        val notNow = openOnboarding().onSlide(3).findViewById<Button>(R.id.secondary_button)
        assertEquals("Not now", notNow.text.toString())
        assertTrue(Color.parseColor("#20202F") in notNow.colours())
    }

    @Test
    fun aHostLabelledWithPlainTextIsNamedOnTheSettingsSlides() {
        val onboarding = openOnboarding()
        // The label changes after the activity opened, so the settings slide must read it when it
        // is shown. labelRes is cleared so that only the plain-text label names the host.
        appContext.applicationInfo.labelRes = 0
        appContext.applicationInfo.nonLocalizedLabel = "Example Host"
        onboarding.onSlide(3)
        assertEquals("Example Host", onboarding.findViewById<TextView>(R.id.top_appName_textView).text.toString())
    }

    @Test
    fun aRotationWithNoOverlayOpenRestoresNone() {
        // Restores as if rotated on slide 1 with no overlay recorded in the bundle, so
        // overlay_container must stay empty.
        val onboarding = openOnboarding(savedState = Bundle().apply { putInt("slide_index", 1) })
        assertEquals(0, onboarding.findViewById<ViewGroup>(R.id.overlay_container).childCount)
    }

    @Test
    fun everySlideComesToRest() {
        val onboarding = openOnboarding()
        val pager = onboarding.findViewById<ViewPager2>(R.id.viewPager)
        var layoutPasses = 0
        onboarding.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener { layoutPasses++ })
        for (slide in 0..3) {
            pager.setCurrentItem(slide, false)
            settle()
            // The first settle finishes the move to the slide. Any global layout during the second
            // one means the slide keeps laying itself out.
            layoutPasses = 0
            settle()
            assertEquals("layout passes on slide $slide once settled", 0, layoutPasses)
        }
    }

    @Test
    fun backingOutWithoutEnablingTheServiceTellsTheHostAbandoned() {
        val onboarding = openOnboarding()
        val events = CopyOnWriteArrayList<QuabezaEvent>()
        // Registered after the activity opened, so only events caused by the back press are
        // caught.
        QuabezaSdkFacade.registerEventListener(object : QuabezaEventListener {
            override fun onQuabezaEvent(event: QuabezaEvent) { events += event }
        })
        // onBackPressed is deprecated on newer API levels but is still the call that is tested
        // here.
        @Suppress("DEPRECATION")
        onboarding.onBackPressed()
        // Exactly one event, ONBOARDING_ABANDONED.
        assertEquals(listOf(QuabezaEvent.ONBOARDING_ABANDONED), events)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingCustomizationTest {

    @Test
    fun theTurnOnButtonShowsTheCustomGradient() {
        // A horizontal linear gradient from red at location 0 to blue at location 1, along the
        // vertical middle.
        val gradient = """{"type":"gradient","colors":{"type":"linear","stops":[{"location":0,"hex":"#FF0000"},""" +
            """{"location":1,"hex":"#0000FF"}],"start_point":{"x":0,"y":0.5},"end_point":{"x":1,"y":0.5}}}"""
        // Only the light styling's primary back colour is swapped. If the default JSON no longer
        // holds that exact text, replace changes nothing and the colour checks fail.
        val json = appContext.getString(R.string.default_customization).replace(
            """"light_styling":{"button_primary_back_color":{"type":"solid","hex":"#003ED5"}""",
            """"light_styling":{"button_primary_back_color":$gradient""",
        )
        val turnOn = openOnboarding(json).findViewById<Button>(R.id.primary_button)
        val left = turnOn.pixelAt(0.1f)
        val right = turnOn.pixelAt(0.9f)
        // At 10% and 90% across, the gradient must be close to its pure red and blue ends; the
        // 0xC0 and 0x40 limits allow for interpolation.
        assertTrue("left end is red: ${Integer.toHexString(left)}", Color.red(left) > 0xC0 && Color.blue(left) < 0x40)
        assertTrue("right end is blue: ${Integer.toHexString(right)}", Color.blue(right) > 0xC0 && Color.red(right) < 0x40)
    }
}
