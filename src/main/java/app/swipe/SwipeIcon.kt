/*
 * Draws one swipe action as a coloured square with a centred drawable that enlarges while the icon
 * is active. draw stores the square in bounds, and the swipe callback's hit tests read it back, so
 * draw must run before those checks on each frame. setActive drives the scale animation, and
 * trigger runs the action.
 */
package app.swipe

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.animation.AccelerateDecelerateInterpolator

open class SwipeIcon(
    private val icon: Drawable,
    color: Int,
    private val onActivate: ((SwipeIcon) -> Unit)?
) {

    var active = false
        private set

    val bounds = Rect()

    private val backgroundPaint = Paint().apply { setColor(color) }
    private val scaleAnimator = ValueAnimator.ofFloat(1f, 1.5f).apply {
        duration = 200L
        interpolator = AccelerateDecelerateInterpolator()
    }

    val isAnimating: Boolean
        get() = scaleAnimator.isRunning

    /**
     * Runs the action only when the icon is active and reports whether it ran; the callback uses
     * this to decide on vibration and a delayed reset.
     */
    fun trigger(): Boolean {
        if (active) {
            onActivate?.invoke(this)
            return true
        }

        return false
    }

    open fun draw(c: Canvas, drawRect: Rect) {
        bounds.set(drawRect)
        c.drawRect(bounds, backgroundPaint)

        val iw = icon.intrinsicWidth / 2
        val ih = icon.intrinsicHeight / 2
        icon.setBounds(
            bounds.centerX() - iw, bounds.centerY() - ih,
            bounds.centerX() + iw, bounds.centerY() + ih
        )

        c.save()
        // Scales about the centre between 1 and 1.5; while reversing after deactivation the
        // animator is still running, so the shrink is drawn too.
        if (active || scaleAnimator.isRunning) {
            val scale = scaleAnimator.animatedValue as Float
            c.scale(
                scale, scale,
                bounds.centerX().toFloat(), bounds.centerY().toFloat()
            )
        }
        icon.draw(c)
        c.restore()
    }

    fun setActive(active: Boolean) {
        // reverse plays from the current value back to 1, so deactivating mid-growth shrinks
        // smoothly.
        if (active) {
            scaleAnimator.start()
        } else {
            scaleAnimator.reverse()
        }

        this.active = active
    }

    companion object {
        const val MAX_ICONS = 8
    }
}
