/*
 * Builds onboarding visuals from a styling JSON stored in the SDK's preferences: accent colour,
 * ripple button backgrounds, solid or gradient text, and a tinted, shadowed illustration bitmap.
 * getV1Decorator parses and caches the JSON, and getColorStyling picks its light or dark styling
 * from the stored night-mode choice or the system uiMode. The other methods read from that styling
 * and fall back to app resources when a value is absent. A View extension at the end reruns a
 * styling callback after layout passes that change the view's size or text.
 */
package app.quabeza.sdk.internal.ui.onboarding

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.VectorDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.UpdateAppearance
import android.view.View
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import app.quabeza.sdk.R
import app.quabeza.sdk.external.QuabezaSdkFacade
import app.quabeza.sdk.internal.Deps

/**
 * Every colour and shape read goes through getV1Decorator, so the styling JSON is parsed at most
 * once per instance when it is present.
 */
internal class OnboardingDecorator(internal val context: Context) {
    /**
     * Resolved on first use, not when the decorator is constructed.
     */
    private val sdkConfig = lazy { Deps.sdkConfig.value }
    /**
     * Computed once per instance, on first read. A missing or empty programName falls back to the
     * app's label from the package manager.
     */
    val programName: String by lazy {
        getV1Decorator()?.content?.programName?.takeIf { it.isNotEmpty() } ?: context.applicationInfo.loadLabel(
            context.packageManager
        ).toString()
    }

    /**
     * Holds whatever was deserialized, including non-V1 decorators, which getV1Decorator then
     * reports as null.
     */
    private var cachedDecorator: OnboardingDecoratorDto? = null

    fun getPrimaryColor(): Int {
        return getColorStyling()?.accentColor?.let {
            // A malformed hex string makes Color.parseColor throw instead of falling back to the
            // resource colour.
            Color.parseColor(it.hex)
        } ?: ContextCompat.getColor(context, R.color.sdk_primary)
    }

    fun createButtonBackground(width: Int, height: Int): Drawable {
        // Used only when the styling has no primary button colour; the !! requires the resource to
        // resolve.
        val fallbackDrawable = AppCompatResources.getDrawable(
            context,
            R.drawable.selector_gradient_orange_red_button,
        )!!
        val backgroundColor = getColorStyling()?.primaryButtonBackgroundColor
        // RoundRectShape takes radii in pixels and no density conversion is applied, so the 16f
        // default is 16 pixels on every screen.
        val cornerRadius = getV1Decorator()?.shapeStyling?.primaryButtonCornerRadius?.toFloat() ?: 16f

        return createRippleBackground(backgroundColor, cornerRadius, width, height, fallbackDrawable)
    }

    /**
     * Wraps a rounded gradient, solid or fallback background in a ripple. Gradient coordinates use
     * the width and height passed in, so a view that is later resized keeps the old gradient
     * geometry.
     */
    internal fun createRippleBackground(
        backgroundColor: OnboardingColor?,
        cornerRadius: Float,
        width: Int,
        height: Int,
        fallbackDrawable: Drawable?
    ): Drawable {
        val backgroundDrawable = when (backgroundColor) {
            is OnboardingColor.GradientColor -> {
                // Colours and locations come from the same stops list, so the two arrays pair up
                // by index and have equal lengths, as LinearGradient requires.
                val gradientColors = backgroundColor.colors.stops.map { Color.parseColor(it.hex) }.toIntArray()
                val gradientPositions = backgroundColor.colors.stops.map { it.location }.toFloatArray()

                // Start and end points are fractions of the size. For example, start (0, 0.5) and
                // end (1, 0.5) on a 200x50 button give a horizontal line from (0, 25) to (200,
                // 25).
                val gradient = LinearGradient(
                    backgroundColor.colors.startPoint.x * width, backgroundColor.colors.startPoint.y * height,
                    backgroundColor.colors.endPoint.x * width, backgroundColor.colors.endPoint.y * height,
                    gradientColors, gradientPositions, Shader.TileMode.CLAMP
                )

                // Eight values set the x and y radius of each of the four corners.
                ShapeDrawable(RoundRectShape(floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius), null, null)).apply {
                    paint.shader = gradient
                }
            }

            is OnboardingColor.SolidColor -> {
                // Same eight equal radii as the gradient branch.
                val cornerRadii = FloatArray(8) { cornerRadius }

                ShapeDrawable(RoundRectShape(cornerRadii, null, null)).apply {
                    paint.color = Color.parseColor(backgroundColor.hex)
                }
            }

            // The fallback is used unchanged but is still wrapped in the ripple below.
            null -> fallbackDrawable
        }

        // Black with alpha 0x33 (51 of 255, about 20%) darkens the button while it is pressed.
        val rippleColor = ColorStateList.valueOf(Color.parseColor("#33000000"))

        return RippleDrawable(rippleColor, backgroundDrawable, null)
    }

    fun applyGradientText(color: OnboardingColor?, text: CharSequence, width: Int): CharSequence {
        // A null colour returns the original text without any span; otherwise the one span
        // replaces any the text had.
        if (color == null) {
            return text
        }

        return when (color) {
            is OnboardingColor.GradientColor -> SpannableString(text.toString()).apply {
                setSpan(
                    GradientSpan(width, color.colors.stops.map { Color.parseColor(it.hex) }.toIntArray(),
                        color.colors.stops.map { it.location }.toFloatArray()
                    ), 0, text.length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            is OnboardingColor.SolidColor -> SpannableString(text.toString()).apply {
                setSpan(
                    ForegroundColorSpan(Color.parseColor(color.hex)),
                    0,
                    text.length,
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    /**
     * Paints text with a horizontal gradient from x = 0 to x = width. UpdateAppearance marks the
     * span as affecting only appearance, so changing it needs a redraw rather than a re-measure.
     */
    private class GradientSpan(
        private val width: Int,
        private val gradientColors: IntArray,
        private val positions: FloatArray,
    ) : CharacterStyle(), UpdateAppearance {
        /**
         * A new shader is built on each draw-state update, which keeps the span free of shared
         * mutable shader state.
         */
        override fun updateDrawState(paint: TextPaint) {
            val gradient = LinearGradient(
                0f, 0f, width.toFloat(), 0f, gradientColors, positions, Shader.TileMode.CLAMP
            )
            paint.shader = gradient
        }
    }

    /**
     * A missing preference counts as SYSTEM. A stored name that matches no enum constant makes
     * enumValueOf throw, and any constant other than SYSTEM or DARK selects the light styling.
     */
    fun getColorStyling(): OnboardingColorStyling? {
        val decorator = getV1Decorator() ?: return null

        return if (enumValueOf<QuabezaSdkFacade.NightModeConfiguration>(
                sdkConfig.value.prefs.getString(
                    "night_mode_configuration",
                    QuabezaSdkFacade.NightModeConfiguration.SYSTEM.name
                ) ?: QuabezaSdkFacade.NightModeConfiguration.SYSTEM.name
            ) == QuabezaSdkFacade.NightModeConfiguration.SYSTEM
        ) {
            // The mask isolates the night bits of uiMode, so only an explicit night-yes
            // configuration picks the dark styling under SYSTEM.
            if ((context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                decorator.uiModeStyling.darkStyling
            } else {
                decorator.uiModeStyling.lightStyling
            }
        } else if (enumValueOf<QuabezaSdkFacade.NightModeConfiguration>(
                sdkConfig.value.prefs.getString(
                    "night_mode_configuration",
                    QuabezaSdkFacade.NightModeConfiguration.SYSTEM.name
                ) ?: QuabezaSdkFacade.NightModeConfiguration.SYSTEM.name
            ) == QuabezaSdkFacade.NightModeConfiguration.DARK
        ) {
            decorator.uiModeStyling.darkStyling
        } else {
            decorator.uiModeStyling.lightStyling
        }
    }

    /**
     * When the key is absent, the cache stays null and the preferences are read again on every
     * call.
     */
    fun getV1Decorator(): OnboardingDecoratorDto.OnboardingV1Decorator? {
        if (cachedDecorator == null) {
            val decoratorJson = sdkConfig.value.prefs.getString(
                "onboarding_styling_json_key",
                null,
            )

            cachedDecorator = decoratorJson?.let(::deserializeOnboardingDecorator)
        }

        return cachedDecorator as? OnboardingDecoratorDto.OnboardingV1Decorator
    }

    fun createIllustration(): Drawable {
        val drawable = AppCompatResources.getDrawable(context, R.drawable.price_tag_illustration)
        // A non-vector result, including a missing resource, yields an empty transparent drawable
        // instead of failing.
        if (drawable !is VectorDrawable) {
            return ColorDrawable(Color.TRANSPARENT)
        }

        // Drops the alpha byte and formats the colour as six hex digits; for example, 0xFF3366CC
        // becomes "#3366CC".
        val defaultShadowColor = String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, R.color.primary_500))

        val shadowStyle = getColorStyling()?.illustrationShadowColor ?: IllustrationShadowColor(
            defaultShadowColor,
            OnboardingGradientColorCoordinate(),
        )

        val shadowPaint: Paint
        // The tint colour, despite the variable name, becomes the fill that the illustration's
        // shape later masks.
        val shape = getColorStyling()?.illustrationTintColor
        if (shape != null) {
            when (shape) {
                is OnboardingColor.GradientColor -> {
                    // Gradient points are fractions of the illustration's intrinsic size, as in
                    // the button background.
                    val gradient = LinearGradient(
                        drawable.intrinsicWidth * shape.colors.startPoint.x,
                        drawable.intrinsicHeight * shape.colors.startPoint.y,
                        drawable.intrinsicWidth * shape.colors.endPoint.x,
                        drawable.intrinsicHeight * shape.colors.endPoint.y,
                        shape.colors.stops.map { Color.parseColor(it.hex) }.toIntArray(),
                        shape.colors.stops.map { it.location }.toFloatArray(),
                        Shader.TileMode.CLAMP,
                    )

                    shadowPaint = Paint().apply {
                        isAntiAlias = true
                        shader = gradient
                        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
                    }
                }

                is OnboardingColor.SolidColor -> {
                    shadowPaint = Paint().apply {
                        isAntiAlias = true
                        color = Color.parseColor(shape.hex)
                        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
                    }
                }
            }
        } else {
            shadowPaint = Paint().apply {
                isAntiAlias = true
                color = ContextCompat.getColor(context, R.color.primary_500)
                xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
            }
        }

        return createShadowBitmap(drawable, shadowStyle, shadowPaint)
    }

    /**
     * Draws the illustration inset by the shadow radius, fills a tint layer, masks the tint with
     * the illustration's alpha, and adds a blurred outer halo in the shadow colour. The drawable's
     * intrinsic size fixes the size of every bitmap here.
     */
    private fun createShadowBitmap(
        drawable: VectorDrawable,
        color: IllustrationShadowColor,
        tintPaint: Paint,
    ): BitmapDrawable {
        val shadowRadius = color.radius

        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // The inset leaves room for the blur inside the bitmap. For example, a 200x100
        // illustration with radius 8 gets bounds (8, 8, 192, 92).
        val drawableLeft = shadowRadius
        val drawableTop = shadowRadius
        val drawableRight = canvas.width - shadowRadius
        val drawableBottom = canvas.height - shadowRadius

        drawable.setBounds(drawableLeft, drawableTop, drawableRight, drawableBottom)
        drawable.draw(canvas)

        val shadowPaint = Paint().apply {
            isAntiAlias = true
            this.color = Color.parseColor(color.hex)
            // The OUTER blur paints only outside the alpha shape, so the halo surrounds the
            // illustration without covering it.
            maskFilter = BlurMaskFilter(shadowRadius.toFloat(), BlurMaskFilter.Blur.OUTER)
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        }

        val shadowBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val shadowCanvas = Canvas(shadowBitmap)
        // Drawing an alpha-only bitmap uses the paint's colour, so the halo takes the shadow hex.
        shadowCanvas.drawBitmap(bitmap.extractAlpha(), 0f, 0f, shadowPaint)

        val tintedBitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val tintedCanvas = Canvas(tintedBitmap)
        // The paint's DST_OVER mode over this fresh, fully transparent bitmap leaves the tint fill
        // as the whole content.
        tintedCanvas.drawRect(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat(), tintPaint)

        val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        }
        // The tint is drawn over the halo, and the DST_IN pass then keeps pixels only where the
        // illustration is opaque, which also removes the first halo outside the shape.
        shadowCanvas.drawBitmap(tintedBitmap, 0f, 0f, null)
        shadowCanvas.drawBitmap(bitmap, 0f, 0f, imagePaint)
        // The halo is drawn a second time after the masking, because the earlier draw did not
        // survive the DST_IN step.
        shadowCanvas.drawBitmap(bitmap.extractAlpha(), 0f, 0f, shadowPaint)

        return BitmapDrawable(context.resources, shadowBitmap)
    }
}

/**
 * Runs style after a layout pass that left the view with another size than when style last ran, or
 * with a text set since, even an equal one. Styling on every pass would request another layout each
 * time, so the screen never settled.
 */
internal fun View.styleOnSizeOrTextChange(style: () -> Unit) {
    // Both values live in this call's closure, so each call adds its own listener with its own
    // state, and that listener is never removed.
    var styledSize: String? = null
    var styledText: CharSequence? = null
    viewTreeObserver.addOnGlobalLayoutListener {
        // Comparing a "WxH" string covers both dimensions at once. For example, a first pass at
        // 0x0 styles, and a later pass at 320x48 styles again.
        if ("${width}x$height" != styledSize || (this as? TextView)?.text !== styledText) {
            style()
            // The size recorded here is the one from before any relayout that style() triggers, so
            // a size change it causes brings one more run on the next pass.
            styledSize = "${width}x$height"
            styledText = (this as? TextView)?.text
        }
    }
}
