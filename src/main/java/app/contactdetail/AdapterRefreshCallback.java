package app.contactdetail;

import k9.z_2;

import w9.l_2;

import app.util3.n_2;

/**
 * Receives the mark-seen result. The missed-call notification is updated only when hasChanges is
 * false and M0() returns true, while the adapter's m() is always called.
 */
final class AdapterRefreshCallback extends n_2 implements l_2 {
    final HistoryFragment historyFragment;

    AdapterRefreshCallback(HistoryFragment historyFragment) {
        super(1);
        this.historyFragment = historyFragment;
    }

    public final void refresh(boolean hasChanges) {
        if (!hasChanges && historyFragment.M0()) {
            HistoryFragment.getCallService(historyFragment).updateMissedCallsNotification();
        }
        HistoryFragment.getHistoryAdapter(historyFragment).m();
    }

    @Override
    public Object invoke(Object obj) {
        refresh(((Boolean) obj).booleanValue());
        return z_2.a;
    }
}
