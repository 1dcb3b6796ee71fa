/*
 * Draws a hairline in the divider color along the bottom edge of every visible child except the
 * last, inset by startMargin from the left padding and by endMargin from the right padding.
 * getItemOffsets is not overridden, so no space is reserved and the line falls on the row's own
 * bottom edge.
 */
package chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ru.alloincognito.phone.R;

/**
 * A one-pixel line under each row, from startMargin on the left to the index bar on the right.
 */
public class ContactDividerDecoration extends RecyclerView.ItemDecoration {
    private final int startMargin;
    private final int endMargin;
    private final Paint paint = new Paint();

    public ContactDividerDecoration(Context context, int startMargin, int endMargin) {
        this.startMargin = startMargin;
        this.endMargin = endMargin;
        paint.setColor(ContextCompat.getColor(context, R.color.contacts_divider_color));
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int right = parent.getWidth() - parent.getPaddingRight() - endMargin;
        // The loop stops one short of the child count, so the lowest visible row gets no line.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            float y = child.getBottom();
            canvas.drawLine(parent.getPaddingLeft() + startMargin, y, right, y, paint);
        }
    }
}
