/*
 * Stand-in for com.terlici.dragndroplist.DragNDropAdapter (the DragNDropList library, not served
 * by the registry), with the two drop-target view ids of the fork the app was built against.
 */
package com.terlici.dragndroplist;

import android.view.View;
import android.widget.ListAdapter;

public interface DragNDropAdapter extends ListAdapter {
    void onItemDrag(DragNDropListView parent, View view, int position, long id);

    void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);

    /** Id of the view in a row that starts a drag when touched. */
    int getDragHandler();

    int getDropDownViewId();

    int getDropUpViewId();
}
