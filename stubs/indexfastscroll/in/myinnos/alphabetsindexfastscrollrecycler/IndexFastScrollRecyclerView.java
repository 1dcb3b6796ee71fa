/*
 * Stand-in for IndexFastScrollRecyclerView of AlphabetIndex-Fast-Scroll-RecyclerView
 * (in.myinnos, not served by the registry): a plain RecyclerView that keeps the index bar
 * settings the app calls and draws no index bar.
 */
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {
    private int indexTextSize = 12;
    private boolean indexBarVisible = true;
    private boolean highlightTextVisible;

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndexTextSize(int size) {
        indexTextSize = size;
    }

    public void setIndexBarVisibility(boolean visible) {
        indexBarVisible = visible;
    }

    public void setIndexBarHighLateTextVisibility(boolean visible) {
        highlightTextVisible = visible;
    }
}
