/*
 * Shows a group's newest call time under its title.
 */
package historyitems;

import android.content.Context;
import android.text.format.DateUtils;

import app.call2.CallGroup;
import historylist.HistoryItemListener;

/** The calls with one number: the row tells when the newest one was. */
public class AggregatedHistoryItem extends HistoryItemViewModel {
    public AggregatedHistoryItem(CallGroup callGroup, HistoryItemListener listener) {
        super(callGroup, listener);
    }

    @Override
    public String getDetails(Context context) {
        // getTimeout() is read as epoch milliseconds and formatted with date and time, using the
        // device's locale and 12- or 24-hour setting.
        return DateUtils.formatDateTime(context, getCallGroup().getTimeout(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }
}
