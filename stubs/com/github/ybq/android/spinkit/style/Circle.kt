// Stand-in for SpinKit's Circle style (not served here): twelve dots on a circle, the brightest one
// going round as the level rises.
package com.github.ybq.android.spinkit.style

import android.graphics.Canvas
import com.github.ybq.android.spinkit.sprite.Sprite
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Unlike SpinKit's Circle, whose dots grow and shrink in turn, these dots only fade.
 */
class Circle : Sprite() {

    override fun draw(canvas: Canvas) {
        val radius = min(bounds.width(), bounds.height()) / 2f
        val dotRadius = radius / 6
        val head = level * DOTS / 10000
        for (dot in 0 until DOTS) {
            // The dot at the head is opaque; those behind it fade out.
            paint.alpha = alpha * (DOTS - (head - dot + DOTS) % DOTS) / DOTS
            val angle = 2 * Math.PI * dot / DOTS
            canvas.drawCircle(
                bounds.exactCenterX() + (radius - dotRadius) * sin(angle).toFloat(),
                bounds.exactCenterY() - (radius - dotRadius) * cos(angle).toFloat(),
                dotRadius,
                paint
            )
        }
    }

    companion object {
        private const val DOTS = 12
    }
}
