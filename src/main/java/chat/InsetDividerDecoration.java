/*
 * Draws the theme's listDivider drawable under each visible child except the last, and reserves
 * the drawable's height below every row so the line sits in its own gap. If the theme has no
 * listDivider, no space is reserved and nothing is drawn.
 */
package chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list divider under each row but the last, inset by startInset on the left and endInset on the
 * right (the history list, the contacts list with its index bar, the dialer's matches).
 */
public class InsetDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int startInset;
    private final int endInset;

    public InsetDividerDecoration(Context context, int startInset, int endInset) {
        // The TypedArray is recycled right after the drawable is read, as the styled-attributes
        // API requires.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        this.divider = attributes.getDrawable(0);
        attributes.recycle();
        this.startInset = startInset;
        this.endInset = endInset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Space is reserved under every row, the last one included, even though onDraw skips the
        // last visible child.
        outRect.set(0, 0, 0, divider == null ? 0 : divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft() + startInset;
        int right = parent.getWidth() - parent.getPaddingRight() - endInset;
        // Each divider spans left to right and one intrinsic height down from the child's bottom,
        // filling the gap getItemOffsets reserved. Example: a 1-pixel divider under a child ending
        // at y=120 covers 120 to 121.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
