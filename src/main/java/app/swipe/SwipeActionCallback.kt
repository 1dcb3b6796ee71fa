/*
 * Turns left swipes on list rows into a strip of action icons drawn behind the sliding row. The
 * callback attaches itself to an ItemTouchHelper and draws each SwipeViewHolder's icons on every
 * frame. As the row's right edge crosses an icon, that icon is marked active. Swipes never
 * complete: on release, clearView fires the active icon's action, vibrates, and resets the icon
 * two seconds later. Icon state lives in the SwipeIcon objects, and both drawing and release
 * handling read it.
 */
package app.swipe

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import kotlin.math.min

class SwipeActionCallback(recyclerView: RecyclerView) : ItemTouchHelper.Callback() {
    /**
     * Used only by vibrate, for feedback when an icon activates or fires.
     */
    private val vibrator = recyclerView.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    /**
     * Reused for each icon's bounds on every draw pass, so onChildDraw allocates nothing per
     * frame.
     */
    private val tempRect = Rect()
    /**
     * Read by getMovementFlags; when false, new drags get no swipe direction.
     */
    private var enabled = true

    init {
        // Attaching here means constructing the callback is all a caller needs to enable swiping
        // on the list.
        ItemTouchHelper(this).attachToRecyclerView(recyclerView)
    }

    override fun onMove(
        recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder
    ): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder !is SwipeViewHolder) return

        // Runs once the row's interaction has ended, so only an icon left active by onChildDraw
        // fires; its highlight is cleared after two seconds.
        for (icon in viewHolder.icons) {
            if (icon.trigger()) {
                vibrate(100L)
                recyclerView.postDelayed({
                    icon.setActive(false)
                    super.clearView(recyclerView, viewHolder)
                }, 2000)
            }
        }
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
    ): Int {
        // With no flags, ItemTouchHelper will not start a drag for this row.
        if (!enabled || viewHolder !is SwipeViewHolder) {
            return makeMovementFlags(0, 0)
        }

        val iconflag = ItemTouchHelper.LEFT
        return makeMovementFlags(0, iconflag)
    }

    override fun getSwipeVelocityThreshold(defaultValue: Float): Float {
        // An unreachable fling speed and a threshold of twice the row width keep a release from
        // counting as a swipe, so the row settles back instead of being removed.
        return Float.MAX_VALUE
    }

    override fun getSwipeThreshold(viewHolder: ViewHolder): Float {
        return 2f
    }

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        var distanceX = dX

        if (viewHolder !is SwipeViewHolder) return

        val icons = viewHolder.icons
        val itemView = viewHolder.itemView
        // Icons are squares whose side is the row's height inside its vertical padding.
        val iconTop = itemView.top + itemView.paddingTop
        val iconBottom = itemView.bottom - itemView.paddingBottom
        val iconSize = iconBottom - iconTop
        // Screen x of the row's dragged right edge; with right 1000 and dX -80 it is 920.
        val translateRight = itemView.right + distanceX
        var animationInProgress = false

        // Icons are laid out from the right edge of the item towards the left
        for (i in icons.indices) {
            val icon = icons[i]
            // With right 1000 and iconSize 100, icon 0 spans 900 to 1000 and icon 1 spans 800 to
            // 900.
            val iconRight = itemView.right - iconSize * i
            tempRect[iconRight - iconSize, iconTop, iconRight] = iconBottom
            icon.draw(c, tempRect)

            if (isCurrentlyActive) {
                // The edge must be a quarter width past the icon's centre but still right of its
                // left edge, which is 900 < edge <= 925 for icon 0 above. Activating icon i
                // switches off icon i-1, so the further icon takes over.
                if (!icon.active
                    && icon.bounds.let {
                        translateRight <= (it.centerX() - it.width() / 4) && translateRight > it.left
                    }
                ) {
                    icon.setActive(true)
                    if (i > 0) icons[i - 1].setActive(false)
                    vibrate(50L)
                } else if (icon.active && (translateRight >= icon.bounds.right
                            || i == 0 && translateRight >= icon.bounds.right - icon.bounds.width() / 4)
                    && i != icons.size
                ) {
                    // Deactivates when the edge moves back past the icon's right edge, or, for the
                    // first icon, past 975 in the example above.
                    icon.setActive(false)
                }
            } else if (icon.active) {
                // After release, the row is held open far enough to uncover the active icon (dX at
                // most -100 for icon 0), so it stays visible until clearView resets it.
                distanceX = min(
                    distanceX,
                    -(itemView.right - icon.bounds.left).toFloat()
                )
            }

            animationInProgress = animationInProgress or icon.isAnimating
        }

        // Keeps redrawing while any scale animation runs, because the animator does not invalidate
        // the list itself.
        if (animationInProgress) {
            recyclerView.invalidate()
        }

        super.onChildDraw(
            c, recyclerView, viewHolder, distanceX, dY, actionState,
            false
        )
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    private fun vibrate(milliseconds: Long) {
        if (vibrator.hasVibrator() && milliseconds != 0L) {
            // VibrationEffect exists only from API 26; older devices use the plain duration
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val effect = VibrationEffect.createOneShot(
                    milliseconds, VibrationEffect.DEFAULT_AMPLITUDE
                )
                vibrator.vibrate(effect)
            } else {
                vibrator.vibrate(milliseconds)
            }
        }
    }

    companion object {
        const val MAX_ICONS = 8
    }
}
