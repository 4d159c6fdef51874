// Stand-in for SpinKit's Sprite (not served here): a Drawable that a ProgressBar animates through
// its level (0 to 10000 over one turn).
package com.github.ybq.android.spinkit.sprite

import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * Unlike SpinKit's Sprite, it runs no animator and redraws only when its level changes.
 */
abstract class Sprite : Drawable() {

    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF888888.toInt() }
    private var spriteAlpha = 255

    override fun setAlpha(alpha: Int) {
        spriteAlpha = alpha
        invalidateSelf()
    }

    override fun getAlpha(): Int {
        return spriteAlpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun onLevelChange(level: Int): Boolean {
        return true
    }
}
