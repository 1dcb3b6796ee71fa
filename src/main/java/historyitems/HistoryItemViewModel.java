/*
 * The base of all history rows. It holds a CallGroup and its HistoryItemListener. It derives the
 * title, counter and icon from the group, and leaves only the second line to the subclasses.
 * equals and hashCode are not overridden, so HistoryAdapter's selection matches rows by instance.
 */
package historyitems;

import android.content.Context;
import android.text.TextUtils;

import app.call2.CallGroup;
import app.imageloader.CallUtils;
import app.sip2.CallDirection;
import historylist.HistoryItemListener;
import ru.alloincognito.phone.R;

/** One row of the history list: a call group and the callbacks of its row. */
public abstract class HistoryItemViewModel {
    private final CallGroup callGroup;
    private final HistoryItemListener listener;

    protected HistoryItemViewModel(CallGroup callGroup, HistoryItemListener listener) {
        this.callGroup = callGroup;
        this.listener = listener;
    }

    public CallGroup getCallGroup() {
        return callGroup;
    }

    public HistoryItemListener getListener() {
        return listener;
    }

    /** The contact's name, else the number. */
    public String getTitle() {
        String label = callGroup.getLabel();
        // A null or empty label falls back to the display text.
        return TextUtils.isEmpty(label) ? callGroup.getDisplayText() : label;
    }

    /** The second line of the row. */
    public abstract String getDetails(Context context);

    /** Missed calls or unread messages not seen yet; 0 hides the counter. */
    public int getCount() {
        return callGroup.getCallCount();
    }

    public int getIconResId() {
        // Missed is checked first, so a missed call shows the missed icon whatever its direction.
        // Otherwise only OUTGOING gets the outbound icon, and every other direction shows as
        // incoming.
        if (CallUtils.isMissed(callGroup)) {
            return R.drawable.ic_missed;
        }
        return callGroup.getDirection() == CallDirection.OUTGOING ? R.drawable.ic_outbound : R.drawable.ic_incoming;
    }
}
