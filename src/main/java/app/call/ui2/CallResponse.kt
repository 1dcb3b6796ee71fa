/*
 * Lays out the incoming call's answer choices as a row of round buttons, spread evenly across the
 * full area and centred vertically. Each button reports its own fixed SwipeDirection to the single
 * onSelect callback, so the caller tells the buttons apart by direction alone.
 */
package app.call.ui2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * The incoming call's round buttons: left and right in their colours and icons, the video one
 * between them only when offered. A swipe starting on a button reports that button's direction.
 */
@Composable
@JvmName("CallResponseComponent")
fun CallResponseComponent(videoAvailable: Boolean, leftIcon: Int, rightIcon: Int, videoIcon: Int, leftColor: Color, rightColor: Color, videoColor: Color = Color(0xFF2196F3), onSelect: (SwipeDirection) -> Unit) {
    Row(Modifier.fillMaxSize(), Arrangement.SpaceEvenly, Alignment.CenterVertically) {
        SwipeButton(leftIcon, leftColor, SwipeDirection.LeftAnswer, onSelect)
        if (videoAvailable) SwipeButton(videoIcon, videoColor, SwipeDirection.BottomAnswer, onSelect)
        SwipeButton(rightIcon, rightColor, SwipeDirection.RightAnswer, onSelect)
    }
}

/**
 * A 72 dp circle whose drag handler adds every drag delta into one offset, reset at each drag
 * start. When the drag ends, a total length above 48 dp fires onSelect. The way the finger moves
 * does not matter: 30 dp right plus 40 dp down is 50 dp and selects, while a tap never starts a
 * drag. The handler restarts only when direction changes.
 */
@Composable
private fun SwipeButton(icon: Int, color: Color, direction: SwipeDirection, onSelect: (SwipeDirection) -> Unit) {
    Box(Modifier.size(72.dp).background(color, CircleShape).pointerInput(direction) {
        var dragged = Offset.Zero
        detectDragGestures(onDragStart = { dragged = Offset.Zero }, onDragEnd = { if (dragged.getDistance() > 48.dp.toPx()) onSelect(direction) }) { _, amount -> dragged += amount }
    }, Alignment.Center) {
        Image(painterResource(icon), null)
    }
}
