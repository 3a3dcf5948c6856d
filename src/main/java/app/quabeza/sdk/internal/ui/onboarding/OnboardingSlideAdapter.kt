/*
 * Shows the onboarding slides in a RecyclerView. Each slide's layout resource doubles as its view
 * type, so onCreateViewHolder inflates that id directly. onBindViewHolder then fills the inflated
 * views by adapter position, using the host app's icon and label and the texts and colours from
 * the onboarding decorator. Clicks on the close icon and on the details button go back to the
 * owning OnboardingActivity through handleOverlayClick, while the privacy link opens a viewer
 * itself.
 */
package app.quabeza.sdk.internal.ui.onboarding

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.net.Uri
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.quabeza.sdk.R
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.SdkConfig

import com.google.android.material.textview.MaterialTextView

internal class OnboardingSlideAdapter(
    private val slides: List<OnboardingSlide>,
    private val listener: OnboardingActivity
) : RecyclerView.Adapter<OnboardingSlideAdapter.SlideViewHolder>() {
    /**
     * Both dependencies are fetched from Deps on first use, so building the adapter does not touch
     * them; the first bind does.
     */
    private val onboardingDecorator: OnboardingDecorator by lazy { Deps.onboardingDecorator.value }
    private val sdkConfig: SdkConfig by lazy { Deps.sdkConfig.value }

    override fun getItemViewType(position: Int): Int {
        // Slides that share a layout also share view holders, and onCreateViewHolder can treat
        // viewType as a layout resource.
        return slides[position].layout
    }

    override fun getItemCount(): Int {
        return slides.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)

        return SlideViewHolder(view)
    }

    override fun onBindViewHolder(holder: SlideViewHolder, position: Int) {
        val view = holder.itemView
        val context = view.context

        // Binding is chosen by adapter position, not by slideIndex, so the list order must match:
        // 0 is the intro, 1 the data usage slide, and 2 and 3 the settings steps. Any later
        // position keeps its layout exactly as inflated.
        when (position) {
            0 -> bindFirstSlide(context, view)
            1 -> bindDataUsageSlide(view, position)
            2, 3 -> {
                val titleTextView: TextView?
                val firstStepTextView: TextView?
                val secondStepTextView: TextView?
                val appName = context.applicationInfo.loadLabel(context.packageManager).toString()

                // The two step slides use different view ids for the same three texts. Each branch
                // only picks its views and fills its own extras, and the shared texts are set
                // after the branch.
                when (position) {
                    2 -> {
                        titleTextView = view.findViewById(R.id.third_slide_title_textView)
                        firstStepTextView = view.findViewById(R.id.third_slide_first_textView)
                        secondStepTextView = view.findViewById(R.id.third_slide_second_textView)

                        val appIconImageView = view.findViewById<ImageView?>(R.id.appIcon_imageView)
                        appIconImageView?.setImageDrawable(
                            context.packageManager
                                .getApplicationIcon(context.packageName)
                        )

                        val appNameTextView = view.findViewById<TextView?>(R.id.appName_textView)
                        appNameTextView?.text = appName
                        val firstNumberTextView =
                            view.findViewById<TextView>(R.id.firstNumber_textView)
                        // A fresh oval drawable tinted with the decorator's primary colour becomes
                        // the round badge behind the step number.
                        val numberDrawable = ShapeDrawable(
                            OvalShape()
                        )
                        numberDrawable.paint.color = onboardingDecorator.getPrimaryColor()
                        firstNumberTextView.background = numberDrawable
                    }

                    else -> {
                        titleTextView = view.findViewById(R.id.forth_slide_title_textView)
                        firstStepTextView = view.findViewById(R.id.forth_slide_first_textView)
                        secondStepTextView = view.findViewById(R.id.forth_slide_second_textView)

                        val topAppNameTextView =
                            view.findViewById<TextView?>(R.id.top_appName_textView)
                        val bottomAppNameTextView =
                            view.findViewById<TextView?>(R.id.bottom_appName_textView)
                        topAppNameTextView?.text = appName
                        // The use_app string is formatted with the app name, so the lower label
                        // differs from the plain name shown above it.
                        bottomAppNameTextView?.text =
                            context.getString(R.string.use_app, appName)

                        val secondNumberTextView =
                            view.findViewById<TextView>(R.id.secondNumber_textView)
                        val numberDrawable = ShapeDrawable(
                            OvalShape()
                        )
                        numberDrawable.paint.color = onboardingDecorator.getPrimaryColor()
                        secondNumberTextView.background = numberDrawable
                    }
                }

                // Both step slides get the same title. The step strings have the app name, plus
                // the program name in the second step, filled in before the HTML is parsed, so any
                // markup in the resources comes out as styled text.
                titleTextView?.text = context.getString(R.string.enable_publisher_in_settings, appName)
                firstStepTextView?.text = Html.fromHtml(
                    context.getString(R.string.tap_downloaded_apps_to_find, appName),
                    Html.FROM_HTML_MODE_LEGACY
                )
                secondStepTextView?.text = Html.fromHtml(
                    context.getString(
                        R.string.toggle_on_to_activate,
                        appName,
                        onboardingDecorator.programName
                    ),
                    Html.FROM_HTML_MODE_LEGACY
                )
            }
        }
    }

    private fun bindFirstSlide(context: Context, view: View) {
        // The null-safe calls let a layout without the icon, title or close views still bind.
        view.findViewById<ImageView>(R.id.onboarding_imageView)?.setImageDrawable(
            context.packageManager.getApplicationIcon(
                context.packageName
            )
        )
        view.findViewById<TextView>(R.id.first_slide_title_textView)?.text =
            onboardingDecorator.programName
        view.findViewById<ImageView>(R.id.onboarding_close_imageView)?.setOnClickListener {
            // Position 0 is passed as a literal, since this binder only ever serves the first
            // slide.
            listener.handleOverlayClick(0, it.id)
        }
        view.findViewById<MaterialTextView>(R.id.onboarding_privacy_policy_textView).apply {
            // Underlining through the paint makes the text look like a link without changing its
            // content.
            paint.isUnderlineText = true
            setOnClickListener { view ->
                val fallback = "https://www.sdkvendor.example/privacy-policy/"
                // The URL from the dynamic config wins. When the config or its field is null, the
                // built-in fallback is used.
                val privacyUrl =
                    sdkConfig.dynamicConfig?.privacyPolicyUrl ?: fallback
                // If parsing throws, runCatching yields null and the click does nothing.
                runCatching { Uri.parse(privacyUrl) }.getOrNull()?.let { uri ->
                    val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        // Starting an activity from a non-Activity context needs NEW_TASK, or the
                        // platform throws.
                        if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    val packageManager = context.packageManager
                    // Resolving first keeps the click silent when nothing can handle the link. API
                    // 33 and later take the flags as ResolveInfoFlags, while older releases use
                    // the deprecated int overload.
                    val resolves =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            packageManager.resolveActivity(
                                intent,
                                PackageManager.ResolveInfoFlags.of(0)
                            ) != null
                        } else {
                            @Suppress("DEPRECATION")
                            packageManager.resolveActivity(intent, 0) != null
                        }
                    if (resolves) {
                        // The catch also covers a start that fails even though resolving
                        // succeeded.
                        try {
                            context.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // No activity can open the link; ignore the click.
                        }
                    }
                }
            }
        }
    }

    private fun bindDataUsageSlide(view: View, position: Int) {
        view.findViewById<Button>(R.id.moreDetails_button)?.apply {
            // Width is 0 before layout and the gradient needs the measured width, so the gradient
            // is applied after layout, again whenever the size or text changes.
            styleOnSizeOrTextChange {
                styleButtonText(this)
            }
            setOnClickListener {
                // The adapter position is passed so the activity knows which slide raised the
                // click.
                listener.handleOverlayClick(position, this.id)
            }
        }

        // The body text names the program taken from the decorator.
        view.findViewById<TextView>(R.id.body1_textView).text =
            view.context.getString(R.string.your_data_is_used, onboardingDecorator.programName)
    }

    private fun styleButtonText(button: Button) {
        // getColorStyling() may be null; the nullable gradient is passed on unchanged.
        val text: CharSequence = button.text
        // The gradient is sized to the button's current width, so this only gives a useful result
        // after measurement. The returned text replaces the label.
        val newText = onboardingDecorator.applyGradientText(
            onboardingDecorator.getColorStyling()?.primaryButtonTextColor,
            text,
            button.width
        )

        button.text = newText
        // Text in the primary button's text colour is drawn on the primary button's fill.
        button.background = onboardingDecorator.createButtonBackground(button.width, button.height)
    }

    /**
     * Holds nothing but the item view, so every lookup happens again in onBindViewHolder on each
     * bind.
     */
    internal class SlideViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
