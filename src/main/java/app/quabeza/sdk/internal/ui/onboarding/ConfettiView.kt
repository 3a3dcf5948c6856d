/*
 * Confetti as a view driven by a single animator: start picks random pieces and runs progress from
 * 0 to 1 over 2.5 seconds, and each update redraws. onDraw places each piece from that shared
 * progress, and it stops drawing once progress reaches 1.
 */
package app.quabeza.sdk.internal.ui.onboarding

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.random.Random

/**
 * Draws a short burst of falling confetti over the onboarding success screen when start is called.
 */
internal class ConfettiView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * x is a fraction of the width from 0 to 1, speed multiplies the height, and size is in
     * pixels.
     */
    private class Piece(val x: Float, val speed: Float, val size: Float, val color: Int)

    private val colors = intArrayOf(Color.rgb(0, 62, 213), Color.rgb(249, 103, 0), Color.rgb(77, 219, 137), Color.rgb(255, 201, 95))
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pieces = emptyList<Piece>()
    private var progress = 0f

    fun start() {
        // Builds 80 pieces, with speeds in 0.5 to 1.5 and sizes in 8 to 20 pixels.
        pieces = List(80) {
            Piece(Random.nextFloat(), 0.5f + Random.nextFloat(), 8f + Random.nextFloat() * 12f, colors.random())
        }
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2500
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // When the animation ends, nothing is drawn, so the confetti vanishes.
        if (progress >= 1f) return
        pieces.forEach { piece ->
            paint.color = piece.color
            // With speed 1.2, progress 0.5 and a height of 1000, y is 600; pieces slower than 1
            // never reach the bottom.
            val y = progress * piece.speed * height
            canvas.drawRect(piece.x * width, y, piece.x * width + piece.size, y + piece.size, paint)
        }
    }
}
