/*
 * Stand-in for com.terlici.dragndroplist.DragNDropListView (the DragNDropList library, not served
 * by the registry): a ListView where a touch that goes down on a row's drag handle and comes up
 * over another row drops the first row there. The adapter hears of the drag first, then the
 * listener; on the drop the adapter moves the item, then the listener hears of it. No floating
 * drag image is drawn.
 */
package com.terlici.dragndroplist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragNDropListView extends ListView {
    public interface OnItemDragNDropListener {
        void onItemDrag(DragNDropListView parent, View view, int position, long id);

        void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
    }

    private OnItemDragNDropListener listener;
    private DragNDropAdapter dragAdapter;
    private int startPosition = INVALID_POSITION;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemDragNDropListener(OnItemDragNDropListener listener) {
        this.listener = listener;
    }

    public void setDragNDropAdapter(DragNDropAdapter adapter) {
        this.dragAdapter = adapter;
        setAdapter(adapter);
    }

    /** True when the touch lies on the drag handle of the row under it. */
    private boolean isOnDragHandler(int x, int y) {
        int position = pointToPosition(x, y);
        if (dragAdapter == null || position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handler = row.findViewById(dragAdapter.getDragHandler());
        if (handler == null) {
            return false;
        }
        Rect bounds = new Rect();
        handler.getDrawingRect(bounds);
        offsetDescendantRectToMyCoords(handler, bounds);
        return bounds.contains(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && isOnDragHandler(x, y)) {
            startPosition = pointToPosition(x, y);
            View row = getChildAt(startPosition - getFirstVisiblePosition());
            long id = getItemIdAtPosition(startPosition);
            dragAdapter.onItemDrag(this, row, startPosition, id);
            if (listener != null) {
                listener.onItemDrag(this, row, startPosition, id);
            }
            return true;
        }
        if (startPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int start = startPosition;
            startPosition = INVALID_POSITION;
            int end = action == MotionEvent.ACTION_UP ? pointToPosition(x, y) : INVALID_POSITION;
            if (end == INVALID_POSITION) {
                end = start;
            }
            View row = getChildAt(start - getFirstVisiblePosition());
            long id = getItemIdAtPosition(start);
            dragAdapter.onItemDrop(this, row, start, end, id);
            if (listener != null) {
                listener.onItemDrop(this, row, start, end, id);
            }
        }
        return true;
    }
}
