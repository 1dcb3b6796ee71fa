/*
 * Shows the given last message in the history_draft string as the row's second line.
 */
package historyitems;

import android.content.Context;

import app.call2.CallGroup;
import historylist.HistoryItemListener;
import ru.alloincognito.phone.R;

/** A chat without calls to count: the row shows the draft left in it. */
public class ChatHistoryItem extends HistoryItemViewModel {
    /**
     * Fixed at construction; a changed draft needs a new item.
     */
    private final String lastMessage;

    public ChatHistoryItem(CallGroup callGroup, HistoryItemListener listener, String lastMessage) {
        super(callGroup, listener);
        this.lastMessage = lastMessage;
    }

    @Override
    public String getDetails(Context context) {
        // lastMessage fills the string's format argument, as passed; null is formatted by
        // String.format's own rules.
        return context.getString(R.string.history_draft, lastMessage);
    }
}
