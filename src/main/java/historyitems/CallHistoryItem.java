/*
 * Shows the group's notes as the row's second line.
 */
package historyitems;

import android.content.Context;

import app.call2.CallGroup;
import historylist.HistoryItemListener;

/** A single history event that is not an aggregate of calls: the row shows its text. */
public class CallHistoryItem extends HistoryItemViewModel {
    public CallHistoryItem(CallGroup callGroup, HistoryItemListener listener) {
        super(callGroup, listener);
    }

    @Override
    public String getDetails(Context context) {
        // The notes are passed through as they are; an empty string gives an empty second line.
        return getCallGroup().getNotes();
    }
}
