/*
 * Runs a four-page onboarding flow in a ViewPager2, with shared primary, secondary and tertiary
 * buttons below the pages and full-screen overlays (a more-details explainer, an exit
 * questionnaire and a success screen) drawn on top. In onCreate the slide list is completed with a
 * first slide picked by a remote experiment, then sorted, and page selection drives everything
 * else: onPageSelected rebinds the buttons and calls showSlide, which relabels them, rearranges
 * landscape constraints and logs swipes. The enable button sends the user to accessibility
 * settings and raises a flag that onPostResume reads to pick the success screen or, when the
 * permission is still off, the exit interview. The current page and the visible overlay are saved
 * in the instance state and rebuilt on recreation, and each user action reports an analytics event
 * and, where the flow ends, an SDK lifecycle event.
 */
package app.quabeza.sdk.internal.ui.onboarding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager2.widget.ViewPager2
import app.quabeza.sdk.R
import app.quabeza.sdk.external.QuabezaEvent
import app.quabeza.sdk.external.QuabezaSdkFacade
import app.quabeza.sdk.external.Experiment
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.Analytics
import app.quabeza.sdk.internal.analytics.AnalyticsEvent
import app.quabeza.sdk.internal.analytics.AnalyticsName.EventCategory
import app.quabeza.sdk.internal.domain.RemoteFeatureFlagQuery
import app.quabeza.sdk.internal.domain.SdkFeatureFlag
import app.quabeza.sdk.internal.utils.Localization
import com.google.android.material.radiobutton.MaterialRadioButton
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit
import kotlin.math.min

class OnboardingActivity : AppCompatActivity() {

    /**
     * Resolved lazily from Deps on first access, so styling callbacks and the questionnaire can
     * use it only after the activity exists.
     */
    private val onboardingDecorator: OnboardingDecorator by lazy { Deps.onboardingDecorator.value }
    /**
     * Gives the installation id and the experiment client that onCreate uses to choose the first
     * slide's layout.
     */
    private val featureFlagQuery: RemoteFeatureFlagQuery by lazy { Deps.remoteFlag.value }

    /**
     * All view references below are null until onCreate looks them up, which is why every use goes
     * through a safe call.
     */
    private var container: ConstraintLayout? = null
    private var overlayContainer: ViewGroup? = null
    private var primaryButton: Button? = null
    private var secondaryButton: Button? = null
    private var tertiaryButton: Button? = null
    private var viewPager: ViewPager2? = null
    private var confettiView: ConfettiView? = null
    private var indicatorLayout: LinearLayout? = null

    /**
     * Holds the second, third and fourth slides only; onCreate adds the first one after the
     * experiment runs and sorts by slideIndex.order, so list positions equal pager positions 0 to
     * 3.
     */
    private val slides = mutableListOf(
        OnboardingSlide(
            slideIndex = OnboardingSlideIndex.SECOND,
            layout = R.layout.second_onboarding_slide_content,
            primaryButtonTextRes = R.string.agree,
            secondaryButtonTextRes = R.string.not_now,
            tertiaryButtonTextRes = null
        ),

        OnboardingSlide(
            slideIndex = OnboardingSlideIndex.THIRD,
            layout = R.layout.third_onboarding_slide_content,
            primaryButtonTextRes = R.string.next,
            secondaryButtonTextRes = null,
            tertiaryButtonTextRes = null
        ),
        OnboardingSlide(
            slideIndex = OnboardingSlideIndex.FORTH,
            layout = R.layout.forth_onboarding_slide_content,
            primaryButtonTextRes = R.string.enable,
            secondaryButtonTextRes = R.string.not_now,
            tertiaryButtonTextRes = null
        )
    )

    /**
     * Set just before leaving for accessibility settings and cleared in onPostResume, so the
     * permission check runs once per trip out of the app.
     */
    private var awaitingAccessibilitySettings = false
    /**
     * Pager position of the slide last shown, or null before the first page is selected; used to
     * tell swipe direction and to report the step on back.
     */
    private var lastSlideIndex: Int? = null
    /**
     * Set by onClick right before it moves the pager so the following showSlide does not log the
     * change as a swipe; showSlide always clears it.
     */
    private var advancingByButton: Boolean = false

    /**
     * The overlay currently on screen, saved as overlay_id so the same overlay can be rebuilt
     * after recreation; onPageSelected clears it.
     */
    private var overlayType: OverlayViewType? = null

    /**
     * Relabels the shared buttons for the slide at a pager position and logs swipe analytics;
     * called from onPageSelected, so it runs for every page change, including the first page and
     * restored pages.
     */
    private fun showSlide(index: Int) {
        val slide = slides[index]
        val primaryButtonTextRes = slide.primaryButtonTextRes
        val secondaryButtonTextRes = slide.secondaryButtonTextRes
        val tertiaryButtonTextRes = slide.tertiaryButtonTextRes

        primaryButton?.setText(primaryButtonTextRes)
        // The position stored here is read back by onClick to work out the next page and the event
        // name.
        primaryButton?.tag = index

        // A slide with no secondary text hides the button with GONE, so it takes no space in the
        // button row.
        if (secondaryButtonTextRes == null) {
            secondaryButton?.visibility = View.GONE
        } else {
            secondaryButton?.visibility = View.VISIBLE
            secondaryButton?.setText(secondaryButtonTextRes)
        }

        // constraints are only rearranged in landscape
        val set = if (resources.getBoolean(R.bool.is_landscape)) ConstraintSet() else null
        // Starts from the container's current constraints so only the two connections below change
        // when applyTo runs.
        set?.clone(container)

        // Without a tertiary button the pager reaches down to the page indicator and the buttons
        // begin at the middle guideline; with one, the pager stops above the buttons and the
        // buttons span from the parent's start edge.
        if (tertiaryButtonTextRes == null) {
            tertiaryButton?.visibility = View.GONE
            set?.connect(R.id.viewPager, ConstraintSet.BOTTOM, R.id.indicator_layout, ConstraintSet.TOP)
            set?.connect(R.id.buttons_layout, ConstraintSet.START, R.id.mid_guideline, ConstraintSet.START)
        } else {
            tertiaryButton?.setText(tertiaryButtonTextRes)
            tertiaryButton?.visibility = View.VISIBLE
            set?.connect(R.id.viewPager, ConstraintSet.BOTTOM, R.id.buttons_layout, ConstraintSet.TOP)
            set?.connect(R.id.buttons_layout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        }

        set?.applyTo(container)

        // Every slide gets the next-page handler first; bindSlideActions runs after it so it can
        // replace the handler for a particular position.
        primaryButton?.setOnClickListener { onClick(this, it) }

        bindSlideActions(index)
        val prev = lastSlideIndex
        // Page changes not started by a button and not the first selection count as swipes; the
        // event number is the 1-based page the user left, for example moving from position 1 to 2
        // logs swipe_forward2.
        if (advancingByButton.not() && prev != null) {
            if (index > prev) {
                Analytics.trackEvent(
                    AnalyticsEvent.Builder(EventCategory.Onboarding)
                        .apply {
                            name = "swipe_forward${prev + 1}"
                        },
                    true
                )
            } else {
                Analytics.trackEvent(
                    AnalyticsEvent.Builder(EventCategory.Onboarding)
                        .apply {
                            name = "swipe_back${prev + 1}"
                        },
                    true
                )
            }
        }

        advancingByButton = false
        lastSlideIndex = index
    }

    /**
     * Only position 3, the last slide, gets a different primary action: it opens accessibility
     * settings instead of turning the page.
     */
    private fun bindSlideActions(index: Int) {
        when (index) {
            3 -> {
                primaryButton?.setOnClickListener { onEnableIntegrationClicked(this, it) }
            }
        }
    }

    /**
     * Builds the more-details explainer overlay, wires its three buttons, slides it in and records
     * it as the current overlay so it can be restored after recreation.
     */
    fun showMoreDetailsOverlay() {
        View.inflate(this, R.layout.second_onboarding_slide_more_content, null).also { view ->

            view.findViewById<Button>(R.id.notNow_buton).also {
                // Styling waits for layout because the styling helpers read the button's width and
                // height; it runs again only when those or the text change.
                it.styleOnSizeOrTextChange {
                    styleSecondaryButtonView(it, this)
                }
                it.setOnClickListener { v -> onNotNowClicked(this, v) }
            }

            view.findViewById<Button>(R.id.ack_button).also {
                it.styleOnSizeOrTextChange {
                    styleNextButtonView(it, this)
                }
                it.setOnClickListener { v -> onMoreDetailsAck(this, view, v) }
            }

            view.findViewById<Button>(R.id.moreContentClose_button).also {
                it.setOnClickListener { v -> onMoreDetailsClose(this, view, v) }
            }
        }.let {
            // Animated in, unlike the success screen; overlayType is set after showOverlay so
            // saved state names the overlay now on screen.
            showOverlay(it, true)

            overlayType = OverlayViewType.PERMISSION_EXPLAINER

            with(AnalyticsEvent.Builder(EventCategory.Onboarding)) {
                name = "more_details_show"
                Analytics.trackEvent(this, true)
            }
        }
    }

    /**
     * Builds the exit questionnaire overlay: the user picks one of four radio options, and sending
     * or closing both end onboarding as abandoned and finish the activity.
     */
    fun showExitInterview() {
        val appName = this.applicationInfo.loadLabel(packageManager).toString()
        val view = View.inflate(this, R.layout.onboarding_exit_interview, null)
        var choice: Int? = null
        val primaryButton = view.findViewById<Button>(R.id.sendFeedback_button)
        primaryButton?.styleOnSizeOrTextChange {
            styleNextButtonView(primaryButton, this)
        }
        val skipButton = view.findViewById<Button>(R.id.exitInterviewClose_button)
        val title = view.findViewById<TextView>(R.id.exitTitle_textView)
        val radioGroup = view.findViewById<RadioGroup>(R.id.options_radioGroup)
        val icon = view.findViewById<ImageView>(R.id.exitInterviewAppIcon_imageView)
        // The icon and title use the host app's own label and icon from the package manager, not
        // SDK resources.
        icon?.setImageDrawable(packageManager.getApplicationIcon(packageName))
        title.text = getString(R.string.questionnaire_title, appName)
        // Each radio button gets the same tint list; optional lookups skip any id the layout does
        // not contain.
        listOf(
            R.id.first_radioButton,
            R.id.second_radioButton,
            R.id.third_radioButton,
            R.id.forth_radioButton
        ).forEach { itemId ->
            view.findViewById<MaterialRadioButton>(itemId)?.let { mrdb ->
                val states = arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(
                        android.R.attr.state_pressed,
                        android.R.attr.state_focused,
                        android.R.attr.state_hovered
                    ),
                    intArrayOf(-android.R.attr.state_checked)
                )

                // Alpha of 255 times 0.38 truncates to 96, giving the disabled colour at about 38
                // percent opacity.
                val alpha36 = ColorUtils.setAlphaComponent(
                    ContextCompat.getColor(mrdb.context, R.color.sdk_onSurface),
                    (255 * 0.38).toInt()
                )

                // ColorStateList uses the first state set that matches, so the order matters:
                // disabled first, then checked in the decorator's primary colour, then pressed
                // with focused and hovered (all three needed), then unchecked in neutral_300.
                val colors = intArrayOf(
                    alpha36,
                    onboardingDecorator.getPrimaryColor(),
                    ContextCompat.getColor(mrdb.context, R.color.sdk_onSurface),
                    ContextCompat.getColor(mrdb.context, R.color.neutral_300)
                )
                mrdb.buttonTintList = ColorStateList(states, colors)
            }
        }
        // Maps the checked radio id to a 1-based answer, or -1 for any other id; the first choice
        // enables sending and hides the close button with INVISIBLE so the layout does not shift.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            choice = when (checkedId) {
                R.id.first_radioButton -> 1
                R.id.second_radioButton -> 2
                R.id.third_radioButton -> 3
                R.id.forth_radioButton -> 4
                else -> -1
            }
            primaryButton.isEnabled = true
            skipButton.visibility = View.INVISIBLE

        }
        // Shared ending for both buttons: slide the overlay out, report abandonment and close the
        // activity.
        val endAction = { overlay: View ->
            hideOverlay(overlay)
            QuabezaSdkFacade.onQuabezaEvent(QuabezaEvent.ONBOARDING_ABANDONED)
            finish()
        }
        primaryButton.setOnClickListener { _ ->
            Deps.sdkConfig.value.also { sdk ->
                sdk.prefs.edit {
                    // Submitting stores a time 999 days ahead; shouldShowExitInterview only
                    // returns true for a stored time older than 24 hours, so a user who answered
                    // is not asked again in that span.
                    putLong(
                        "exit_interview_last_shown_ts",
                        Instant.now()
                            .plusMillis(TimeUnit.DAYS.toMillis(999L))
                            .toEpochMilli()
                    )
                }
            }
            // The answer is logged only when an option was picked; a null choice still ends the
            // flow.
            choice?.let {
                val options = AnalyticsEvent.Builder(EventCategory.Onboarding).apply {
                    name = "questionnaire_submit"
                    payload["choice"] = it.toString()
                }
                Analytics.trackEvent(options, true)
            }
            endAction(view)
        }
        // Closing without answering leaves the timestamp written at show time, so the
        // questionnaire can appear again after 24 hours.
        skipButton.setOnClickListener {
            Analytics.trackEvent(
                AnalyticsEvent.Builder(EventCategory.Onboarding)
                    .apply {
                        name = "questionnaire_close"
                    }, true
            )
            endAction(view)
        }
        showOverlay(view, true)
        overlayType = OverlayViewType.EXIT_INTERVIEW
        Analytics.trackEvent(
            AnalyticsEvent.Builder(EventCategory.Onboarding)
                .apply {
                    name = "questionnaire_show"
                }, true
        )
        // Recording the show time here is what keeps shouldShowExitInterview false for the next 24
        // hours.
        Deps.sdkConfig.value.also { sdk ->
            sdk.prefs.edit {
                putLong(
                    "exit_interview_last_shown_ts",
                    Instant.now().toEpochMilli()
                )
            }
        }
    }

    /**
     * Shows the completion overlay with a button back to the host app, sets it as the current
     * overlay and starts the confetti; it appears without the slide-in animation.
     */
    fun showSuccessScreen() {
        val appName = applicationInfo.loadLabel(packageManager).toString()
        View.inflate(this, R.layout.success_onboarding, null).also { overlay ->

            overlay.findViewById<Button>(R.id.backToPublisher_button).also {
                it.text = getString(R.string.action_popup_back_to_publisher, appName)
                it.setOnClickListener { view -> onBackToAppClicked(this, view) }
                // The button's style depends on its measured size, so it is applied on layout and
                // again when its size or text changes.
                it.styleOnSizeOrTextChange {
                    styleNextButtonView(it, this)
                }
            }
            overlay.findViewById<ImageView>(R.id.onboarding_imageView).also {
                it?.styleOnSizeOrTextChange {
                    // The illustration is replaced by the decorator's drawable once the image view
                    // is laid out.
                    tintSlideIcon(it, this)
                }
            }
        }.let {
            showOverlay(it, false)

            overlayType = OverlayViewType.SUCCESS_SCREEN

            confettiView?.start()
        }
    }

    /**
     * Replaces whatever is in the overlay container with the given view, so at most one overlay is
     * attached at a time.
     */
    fun showOverlay(view: View, animate: Boolean) {
        overlayContainer?.removeAllViews()
        if (animate) {
            // Starting 2000 pixels below its place and animating translationY to 0 over 300 ms
            // makes the overlay slide up from the bottom.
            view.translationY = 2000f
        }
        overlayContainer?.addView(view)
        overlayContainer?.visibility = View.VISIBLE
        view.visibility = View.VISIBLE
        if (animate) {
            view.animate()
                .translationY(0f)
                .setDuration(300)
                .start()
        }
    }

    /**
     * Slides the overlay 2000 pixels down over 300 ms; the container is hidden and emptied only
     * when the animation ends, so the overlay stays visible while it moves.
     */
    fun hideOverlay(view: View) {
        view.animate()
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    overlayContainer?.let { oc ->
                        oc.visibility = View.GONE
                        oc.removeAllViews()
                    }
                }
            })
            .translationY(2000f)
            .setDuration(300)
            .start()
    }

    /**
     * Wraps the incoming context with Localization before the activity uses it, so resources load
     * in the SDK's chosen locale; a null base is passed through unchanged.
     */
    override fun attachBaseContext(newBase: Context?) {
        if (newBase == null) {
            super.attachBaseContext(newBase)
            return
        }

        super.attachBaseContext(Localization.localize(newBase))
    }

    /**
     * Setup order matters: restore saved values, complete and sort the slide list, bind views and
     * indicators, register the page callback, then restore the page and overlay.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.onboarding_container_layout)

        enableEdgeToEdge()

        var slideIndexToRestore: Int? = null

        savedInstanceState?.also {
            // A missing "overlay_id" reads as -1, which fromId maps to no overlay.
            overlayType = OverlayViewType.fromId(it.getInt("overlay_id", -1))
            // A missing slide_index restores position 0.
            slideIndexToRestore = it.getInt("slide_index", 0)
        }

        val rootLayout = findViewById<ViewGroup>(R.id.root_layout)
        // Insets are applied as padding on the root layout because edge-to-edge drawing lets
        // content sit under the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { view, insets ->
            applyWindowInsets(this, view, insets)
        }

        Analytics.trackEvent(
            AnalyticsEvent.Builder(EventCategory.Onboarding).apply {
                name = "show"
                val displayCount = Deps.sdkPreferences.getInt(
                    "offer_display_event_count",
                    0
                )
                // The count is attached only when a stored count exists and is above zero.
                if (displayCount > 0) {
                    payload["offer_display_count"] = displayCount.toString()
                }
            },
            true
        )

        QuabezaSdkFacade.onQuabezaEvent(QuabezaEvent.ONBOARDING_STARTED)

        // the Optimizely experiment decides which first slide is shown
        val flag = SdkFeatureFlag.ONBOARDING_SLIDE
        val userId = featureFlagQuery.sdkConfig.value.installationId
        val attributes = mapOf(
            "device_os" to "android",
            "device_manufacturer" to Build.MANUFACTURER,
            "device_model" to Build.MODEL,
            "quabeza_version" to "2.0.0-beta02",
            "android_os_version" to Build.VERSION.SDK_INT
        )
        // Any missing link (no manager, no client or no activation result) leaves variation null,
        // and the else branch then builds a disabled experiment with no variations.
        val variation = featureFlagQuery.optimizelyManager.value
            ?.optimizely
            ?.activate("onboarding_explicative_type", userId, attributes)
        val experiment = if (variation?.featureEnabled == true) {
            // Each variation name known to the flag maps to true only when it equals the key of
            // the activated variation, so at most one entry is true.
            Experiment(true, flag.variations.associateWith { variation?.key == it })
        } else {
            Experiment(false, emptyMap())
        }

        val flags: Map<String, Boolean> = experiment.variations

        // Only a true savings_value entry picks the value layout; false, a missing key or a
        // disabled experiment all fall back to the security layout.
        val firstSlide = when (flags["savings_value"])  {
            true -> R.layout.first_onboarding_slide_content_value
            else -> R.layout.first_onboarding_slide_content_security
        }

        slides.also {
            it += OnboardingSlide(
                slideIndex = OnboardingSlideIndex.FIRST,
                layout = firstSlide,
                primaryButtonTextRes = R.string.onboarding_install_button,
                secondaryButtonTextRes = null,
                tertiaryButtonTextRes = R.string.onboarding_remind_later,
            )
        }

        if (slides.size > 1) {
            // After adding the first slide, sorting by order puts FIRST at position 0 ahead of
            // SECOND, THIRD and FORTH.
            slides.sortBy { it.slideIndex.order }
        }

        // An override_slide extra that deserializes to an OnboardingSlide replaces the slide with
        // the same slideIndex, then the list is sorted again so positions stay in order; any other
        // type is ignored.
        if (intent.hasExtra("override_slide")) {
            intent.getSerializableExtra("override_slide")
                ?.let { it as? OnboardingSlide }
                ?.also { slide ->
                    slides.removeIf {
                        it.slideIndex == slide.slideIndex
                    }
                    slides += slide
                    if (slides.size > 1) {
                        slides.sortBy { it.slideIndex.order }
                    }
                }
        }

        container = findViewById(R.id.onboarding_container)
        viewPager = findViewById(R.id.viewPager)
        // The adapter gets its own sorted copy, so later changes to slides do not reach it.
        viewPager?.adapter = OnboardingSlideAdapter(slides.sortedBy { it.slideIndex.order }, this)

        primaryButton = findViewById(R.id.primary_button)
        // Each shared button restyles when its size or text changes, because showSlide changes the
        // text and the gradient and background depend on the button's width and height.
        primaryButton?.styleOnSizeOrTextChange {
            primaryButton?.let { styleButtonText(it, this) }
        }
        secondaryButton = findViewById(R.id.secondary_button)
        secondaryButton?.styleOnSizeOrTextChange {
            secondaryButton?.let { styleSecondaryButtonView(it, this) }
        }
        tertiaryButton = findViewById(R.id.tertiary_button)
        tertiaryButton?.styleOnSizeOrTextChange {
            tertiaryButton?.let { styleTertiaryButtonView(it, this) }
        }
        overlayContainer = findViewById(R.id.overlay_container)
        confettiView = findViewById(R.id.confetti_view)
        indicatorLayout = findViewById(R.id.indicator_layout)
        val indicators = mutableListOf<ImageView>()

        // Pairs the four indicator views with slides by position, which needs slides to hold at
        // least four entries; slides without an indicator hide theirs.
        listOf(
            R.id.first_indicator_imageView,
            R.id.second_indicator_imageView,
            R.id.third_indicator_imageView,
            R.id.forth_indicator_imageView
        ).forEachIndexed { index, id ->
            val indicator = findViewById<ImageView>(id)
            val slide = slides[index]
            if (slide.hasIndicator) {
                indicators += indicator
                slide.indicatorImageView = indicator
                slide.indicatorImageView?.visibility = View.VISIBLE
            } else {
                indicator.visibility = View.GONE
            }
        }

        // Read before the page callback is registered, because restoring the page triggers
        // onPageSelected, which clears overlayType.
        val restorableView = overlayType

        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Runs for the initial page and for every later change: all indicators return to the
            // outline colour, the current slide's one takes the primary colour, and the indicator
            // row is hidden for slides without one.
            override fun onPageSelected(position: Int) {
                indicators.forEach {
                    it.setColorFilter(ContextCompat.getColor(this@OnboardingActivity, R.color.sdk_outlineVariant))
                }
                indicatorLayout?.visibility = if (slides[position].hasIndicator) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                slides[position].indicatorImageView?.setColorFilter(onboardingDecorator.getPrimaryColor())

                // A page change means no overlay is being shown, so nothing is restored for it
                // later.
                overlayType = null

                secondaryButton?.setOnClickListener { onNotNowClicked(this@OnboardingActivity, it) }
                tertiaryButton?.setOnClickListener { onRemindLaterClicked(this@OnboardingActivity, it) }

                showSlide(position)
            }
        })

        // The restored position triggers onPageSelected and so showSlide; with no saved state the
        // pager stays on position 0.
        slideIndexToRestore?.let {
            viewPager?.setCurrentItem(it, true)
        }

        // Rebuilds whichever overlay was on screen when the state was saved; each show method sets
        // overlayType again.
        when (restorableView) {
            OverlayViewType.PERMISSION_EXPLAINER -> {
                showMoreDetailsOverlay()
            }
            OverlayViewType.EXIT_INTERVIEW -> {
                showExitInterview()
            }
            OverlayViewType.SUCCESS_SCREEN -> {
                showSuccessScreen()
            }
            null -> {
                // no op
            }
        }
    }

    /**
     * Saves the pager position always and the overlay id only when an overlay is showing, so a
     * restore without overlay_id rebuilds no overlay.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        viewPager?.let {
            outState.putInt("slide_index", it.currentItem)
        }

        overlayType?.let {
            outState.putInt("overlay_id", it.id)
        }
    }

    /**
     * Runs when the user comes back from accessibility settings: if the service is enabled the
     * success screen appears, otherwise a denied-permission event is logged and the exit interview
     * may follow.
     */
    override fun onPostResume() {
        super.onPostResume()
        if (awaitingAccessibilitySettings) {
            if (QuabezaSdkFacade.isAccessibilityServiceEnabled()) {
                showSuccessScreen()
            } else {
                Analytics.trackEvent(
                    AnalyticsEvent.Builder(EventCategory.Onboarding).apply {
                        name = "permission"
                        payload["granted"] = false.toString()
                    },
                    true
                )
                // offer the exit interview at most once every 24 hours after the permission was refused
                if (shouldShowExitInterview()) {
                    showExitInterview()
                }
            }
            awaitingAccessibilitySettings = false
        }
    }

    /**
     * The system back press is logged with a 1-based step, for example lastSlideIndex 2 gives
     * step_no 3, or 1 when no slide has been shown.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val slide = (lastSlideIndex ?: 0) + 1
        Analytics.trackEvent(
            AnalyticsEvent.Builder(EventCategory.Onboarding)
                .apply {
                    name = "back"
                    payload["step_no"] = slide.toString()
                    payload["type"] = "os"
                }, true
        )
        // Back counts as abandonment only while the accessibility service is still off.
        if (!QuabezaSdkFacade.isAccessibilityServiceEnabled()) {
            QuabezaSdkFacade.onQuabezaEvent(QuabezaEvent.ONBOARDING_ABANDONED)
        }
    }

    /**
     * The overlayType argument is a plain Int: 0 with the close icon logs a close, reports
     * abandonment and finishes; 1 with the more-details button opens the explainer; other
     * combinations do nothing.
     */
    fun handleOverlayClick(
        overlayType: Int,
        viewId: Int
    ) {
        if (overlayType == 0 && viewId == R.id.onboarding_close_imageView) {
            Analytics.trackEvent(
                AnalyticsEvent.Builder(EventCategory.Onboarding)
                    .apply {
                        name = "close"
                    },
                true
            )
            QuabezaSdkFacade.onQuabezaEvent(QuabezaEvent.ONBOARDING_ABANDONED)
            finish()
        }
        if (overlayType == 1) {
            if (viewId == R.id.moreDetails_button) {
                showMoreDetailsOverlay()
            }
        }
    }

    /**
     * True when the stored show time is more than 24 hours old; with nothing stored the default of
     * 0 is the epoch, so the first check is true.
     */
    private fun shouldShowExitInterview(): Boolean {
        return Instant.ofEpochMilli(
            Deps.sdkConfig.value.prefs.getLong(
                "exit_interview_last_shown_ts",
                0L
            )
        ).isBefore(Instant.now().minus(24L, ChronoUnit.HOURS))
    }

    companion object {

        /**
         * The id values are what onSaveInstanceState writes as overlay_id, so they must stay
         * unique and unchanged for restores to pick the right overlay.
         */
        enum class OverlayViewType(val id: Int) {
            PERMISSION_EXPLAINER(0),
            EXIT_INTERVIEW(1),
            SUCCESS_SCREEN(2);

            companion object {
                /**
                 * Returns null for an id that no entry has, including the -1 default read by
                 * onCreate.
                 */
                fun fromId(id: Int): OverlayViewType? = values().firstOrNull { it.id == id }
            }
        }

        /**
         * Puts the status bar height on top and, only in landscape, the status bar's left inset on
         * both sides; returning CONSUMED stops child views from receiving these insets.
         */
        private fun applyWindowInsets(
            onboardingActivity: OnboardingActivity,
            view: View,
            windowInsets: WindowInsetsCompat
        ): WindowInsetsCompat {
            val statusBarSize = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val sidePadding = when (onboardingActivity.resources.getBoolean(R.bool.is_landscape)) {
                true -> windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).left
                false -> 0
            }
            view.setPadding(sidePadding, statusBarSize, sidePadding, 0)
            return WindowInsetsCompat.CONSUMED
        }

        /**
         * Styles the shared primary button: the decorator builds gradient text from the primary
         * text colour across the button's width, and a background sized to its current width and
         * height.
         */
        private fun styleButtonText(
            primaryButton: Button,
            onboardingActivity: OnboardingActivity
        ) {
            primaryButton.text = with(onboardingActivity.onboardingDecorator) {
                applyGradientText(
                    getColorStyling()?.primaryButtonTextColor,
                    primaryButton.text,
                    primaryButton.width
                )
            }
            primaryButton.background = onboardingActivity.onboardingDecorator
                .createButtonBackground(
                    primaryButton.width,
                    primaryButton.height
                )
        }

        /**
         * Gives the secondary button gradient text and a ripple background made from the neutral
         * selector drawable, the decorator's background colour and a corner radius that defaults
         * to 16 when no shape styling is present.
         */
        private fun styleSecondaryButtonView(
            secondaryButton: Button,
            onboardingActivity: OnboardingActivity
        ) {
            secondaryButton.text = with(onboardingActivity.onboardingDecorator) {
                applyGradientText(
                    getColorStyling()?.secondaryButtonTextColor,
                    secondaryButton.text,
                    secondaryButton.width
                )
            }
            secondaryButton.background = with(onboardingActivity.onboardingDecorator) {
                val width = secondaryButton.width
                val height = secondaryButton.height
                val drawable = AppCompatResources.getDrawable(
                    context,
                    R.drawable.selector_neutral_button
                )!!
                val bgColor = getColorStyling()?.secondaryButtonBackgroundColor
                val cornerRadius = getV1Decorator()?.shapeStyling?.secondaryButtonCornerRadius?.toFloat() ?: 16f
                createRippleBackground(bgColor, cornerRadius, width, height, drawable)
            }
        }

        /**
         * Only the text of the tertiary button is restyled; its background is left as the layout
         * defines it.
         */
        private fun styleTertiaryButtonView(
            tertiaryButton: Button,
            onboardingActivity: OnboardingActivity
        ) {
            tertiaryButton.text = with(onboardingActivity.onboardingDecorator) {
                applyGradientText(
                    getColorStyling()?.tertiaryButtonTextColor,
                    tertiaryButton.text,
                    tertiaryButton.width
                )
            }
        }

        /**
         * Styles the primary buttons inside overlays with the same decorator text and background
         * as the shared primary button.
         */
        private fun styleNextButtonView(
            primaryButton: Button,
            onboardingActivity: OnboardingActivity
        ) {
            primaryButton.text = with(onboardingActivity.onboardingDecorator) {
                applyGradientText(
                    getColorStyling()?.primaryButtonTextColor,
                    primaryButton.text,
                    primaryButton.width
                )
            }
            primaryButton.background = onboardingActivity.onboardingDecorator
                .createButtonBackground(
                    primaryButton.width,
                    primaryButton.height
                )
        }

        /**
         * Replaces the image with the decorator's illustration.
         */
        private fun tintSlideIcon(
            imageView: ImageView,
            onboardingActivity: OnboardingActivity
        ) {
            imageView.setImageDrawable(onboardingActivity.onboardingDecorator.createIllustration())
        }

        /**
         * The button's tag is the current position, so the target page is tag plus one, for
         * example tag 1 logs next2 and moves to position 2; the target is capped at 3, the last
         * page, and a missing tag counts as 0.
         */
        private fun onClick(
            onboardingActivity: OnboardingActivity,
            it: View
        ) {
            val index = (it.tag as? Int ?: 0) + 1
            Analytics.trackEvent(
                AnalyticsEvent.Builder(EventCategory.Onboarding)
                    .apply {
                        name = "next$index"
                    },
                true
            )
            onboardingActivity.apply {
                // Raised before setCurrentItem so the showSlide it triggers does not log the
                // change as a swipe.
                advancingByButton = true
                viewPager?.setCurrentItem(min(3, index), true)
            }
        }

        /**
         * The flag is set before opening settings so that onPostResume, which runs on return,
         * checks whether the accessibility service was turned on.
         */
        private fun onEnableIntegrationClicked(
            onboardingActivity: OnboardingActivity,
            it: View
        ) {
            onboardingActivity.awaitingAccessibilitySettings = true

            Analytics.trackEvent(
                AnalyticsEvent.Builder(EventCategory.Onboarding)
                    .apply {
                        name = "enable_integration"
                    },
                true
            )

            QuabezaSdkFacade.goToToAccessibilitySettings(onboardingActivity)
        }

        /**
         * Declining opens the exit interview when it is due, otherwise onboarding ends as
         * abandoned right away.
         */
        private fun onNotNowClicked(
            onboardingActivity: OnboardingActivity,
            it: View
        ) {
            Analytics.trackEvent(
                AnalyticsEvent.Builder(EventCategory.Onboarding)
                    .apply {
                        name = "not_now"
                    },
                true
            )
            if (onboardingActivity.shouldShowExitInterview()) {
                onboardingActivity.showExitInterview()
            } else {
                QuabezaSdkFacade.onQuabezaEvent(QuabezaEvent.ONBOARDING_ABANDONED)
                onboardingActivity.finish()
            }
        }

        /**
         * Remind later logs under the not_now name and always ends onboarding as abandoned,
         * without offering the exit interview.
         */
        private fun onRemindLaterClicked(
            onboardingActivity: OnboardingActivity,
            it: View
        ) {
            Analytics.trackEvent(
                AnalyticsEvent.Builder(EventCategory.Onboarding)
                    .apply {
                        name = "not_now"
                    },
                true
            )
            QuabezaSdkFacade.onQuabezaEvent(QuabezaEvent.ONBOARDING_ABANDONED)
            onboardingActivity.finish()
        }

        /**
         * Acknowledging the explainer closes it and moves the pager to position 2, the third
         * slide.
         */
        private fun onMoreDetailsAck(
            onboardingActivity: OnboardingActivity,
            overlay: View,
            it: View
        ) {
            Analytics.trackEvent(
                AnalyticsEvent.Builder(EventCategory.Onboarding)
                    .apply {
                        name = "more_details_ack"
                    },
                true
            )
            onboardingActivity.hideOverlay(overlay)
            onboardingActivity.viewPager?.setCurrentItem(2, true)
        }

        /**
         * Closing the explainer only hides it and leaves the current page as it was.
         */
        private fun onMoreDetailsClose(
            onboardingActivity: OnboardingActivity,
            overlay: View,
            it: View
        ) {
            Analytics.trackEvent(
                AnalyticsEvent.Builder(EventCategory.Onboarding)
                    .apply {
                        name = "more_details_close"
                    },
                true
            )
            onboardingActivity.hideOverlay(overlay)
        }

        /**
         * The only handler that reports onboarding as finished rather than abandoned before
         * closing the activity.
         */
        private fun onBackToAppClicked(
            onboardingActivity: OnboardingActivity,
            it: View
        ) {
            Analytics.trackEvent(
                AnalyticsEvent.Builder(EventCategory.Onboarding)
                    .apply {
                        name = "back_to_app"
                    },
                true
            )
            QuabezaSdkFacade.onQuabezaEvent(QuabezaEvent.ONBOARDING_FINISHED)
            onboardingActivity.finish()
        }
    }
}
