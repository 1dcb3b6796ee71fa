package app.contactdetail;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

/**
 * Receives the mark-seen result. The missed-call notification is updated only when hasChanges is
 * false and the history tab is shown, while the adapter is always refreshed.
 */
final class AdapterRefreshCallback extends Lambda<Unit> implements Function1<Object, Unit> {
    final HistoryFragment historyFragment;

    AdapterRefreshCallback(HistoryFragment historyFragment) {
        super(1);
        this.historyFragment = historyFragment;
    }

    public final void refresh(boolean hasChanges) {
        if (!hasChanges && historyFragment.getUserVisibleHint()) {
            HistoryFragment.getCallService(historyFragment).updateMissedCallsNotification();
        }
        HistoryFragment.getHistoryAdapter(historyFragment).notifyDataSetChanged();
    }

    @Override
    public Unit invoke(Object obj) {
        refresh(((Boolean) obj).booleanValue());
        return Unit.INSTANCE;
    }
}
