/*
 * HistoryAdapter calls these from each row's views, passing that row's view model. In selection
 * mode, a tap toggles the row instead of calling onItemClick.
 */
package historylist;

import historyitems.HistoryItemViewModel;

/** What a history row does when it is tapped, held, shown or its call buttons are pressed. */
public interface HistoryItemListener {
    void onItemClick(HistoryItemViewModel viewModel);

    void onItemLongClick(HistoryItemViewModel viewModel);

    /** The row was bound to a view, that is, it came on screen. */
    void onItemShown(HistoryItemViewModel viewModel);

    void onCallClick(HistoryItemViewModel viewModel);

    void onVideoCallClick(HistoryItemViewModel viewModel);
}
