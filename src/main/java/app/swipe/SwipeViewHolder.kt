/*
 * The contract for swipeable rows, exposing the ordered action icons to draw.
 */
package app.swipe

/**
 * A row that SwipeActionCallback can swipe: its action icons, laid out from the right edge.
 */
interface SwipeViewHolder {
    val icons: List<SwipeIcon>
}
