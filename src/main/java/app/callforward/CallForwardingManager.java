/*
 * Keeps call-forwarding rules in step across memory, a SQLite table named callforwarding, and a
 * remote API. Rules are held in one combined list and in four lists split by condition:
 * categorizeForwardings splits a list and renumbers slots, and mergeForwardings joins the four
 * back in always, unanswered, unreachable, busy order. loadFromDatabase and saveForwardings move
 * rules between the combined list and the table. FetchTask overwrites local rules with the
 * server's, while SyncTask saves local edits, then deletes, creates and edits server rules and
 * records the outcome in is_sync. Both tasks run on AsyncTask workers and report through
 * ResultCallback.
 */
package app.callforward;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import app.db.CallForwardingDbHelper;
import app.imageloader.Logger2;
import app.imageloader.CallUtils;
import app.model.ForwardingRule;
import app.model.ForwardingRule.ForwardCondition;
import app.model.ForwardingRule.ForwardType;
import app.account2.ContactInfoApi;
import api.ApiRequest;
import app.network.ApiException;
import network.NetworkMonitor;

public class CallForwardingManager {
    private final Context context;
    private final ContactInfoApi api;
    private final CallForwardingDbHelper database;
    private final NetworkMonitor connectivity;

    /**
     * Combined list of rules. loadFromDatabase swaps in a new list object, SyncTask assigns a
     * fresh merge, and saveForwardings clears and refills the existing one, so a reference taken
     * earlier can be emptied or go stale.
     */
    private ArrayList allForwardings = new ArrayList();
    /**
     * Per-condition lists, rebuilt by categorizeForwardings. The getters return these live
     * objects, so callers that change them change the manager's state, and setForwardings can
     * replace any of them with a caller's list.
     */
    private ArrayList alwaysForwardings = new ArrayList();
    private ArrayList unansweredForwardings = new ArrayList();
    private ArrayList unreachableForwardings = new ArrayList();
    private ArrayList busyForwardings = new ArrayList();

    /**
     * Set when a task is started and reset to null when that task's onPostExecute runs on the main
     * thread.
     */
    private CallForwardingManager.FetchTask fetchTask;
    private CallForwardingManager.SyncTask syncTask;

    public CallForwardingManager(Context ctx, NetworkMonitor connectivity, ContactInfoApi api) {
        this.context = ctx;
        this.connectivity = connectivity;
        this.api = api;
        // The database helper is built on the application context; the given context is kept only
        // for showing toasts.
        this.database = new CallForwardingDbHelper(ctx.getApplicationContext());
    }

    private ArrayList getAllForwardings() {
        return this.allForwardings;
    }

    /**
     * Returns a new list, so adding to or removing from it leaves the four per-condition lists
     * alone, though the rule objects themselves are shared.
     */
    private ArrayList mergeForwardings() {
        ArrayList forwardings = new ArrayList();
        if (!this.alwaysForwardings.isEmpty()) {
            forwardings.addAll(this.alwaysForwardings);
        }

        if (!this.unansweredForwardings.isEmpty()) {
            forwardings.addAll(this.unansweredForwardings);
        }

        if (!this.unreachableForwardings.isEmpty()) {
            forwardings.addAll(this.unreachableForwardings);
        }

        if (!this.busyForwardings.isEmpty()) {
            forwardings.addAll(this.busyForwardings);
        }

        return forwardings;
    }

    // Sorts by slot, highest first.
    private static List sortNewestFirst(List list) {
        // Sorts ascending by slot and then reverses in place to get descending order. Because
        // Collections.sort is stable, rules with equal slots end up in the reverse of their input
        // order. The passed list itself is changed and returned.
        Collections.sort(list, new Comparator<ForwardingRule>() {
            @Override
            public int compare(ForwardingRule x, ForwardingRule y) {
                return Long.valueOf(x.getSlot()).compareTo(Long.valueOf(y.getSlot()));
            }
        });
        Collections.reverse(list);
        return list;
    }

    /**
     * Sets is_sync to the given state on the row matching each rule's guid, using one writable
     * connection that is closed at the end. Rows whose guid is not in the list are left untouched.
     */
    private void updateSyncState(ArrayList forwardings, int state) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        Iterator settings = forwardings.iterator();

        while (settings.hasNext()) {
            ForwardingRule f = (ForwardingRule) settings.next();
            this.database.updateIntColumn(db, "guid", f.getGuid(), "is_sync", state, "callforwarding");
        }

        db.close();
    }

    public ArrayList getForwardingsByType(ForwardCondition type) {
        // Falls back to the combined list for any condition other than the four handled, including
        // null.
        return type == ForwardCondition.AlWAYS ? this.getAlwaysForwardings() : (type == ForwardCondition.BUSY ? this.getBusyForwardings() : (type == ForwardCondition.UNANSWERED ? this.getUnansweredForwardings() : (type == ForwardCondition.UNREACHABLE ? this.getUnreachableForwardings() : this.getAllForwardings())));
    }

    /**
     * Maps codes 1, 2 and 3 to the unanswered, unreachable and busy lists. Every other code, such
     * as 0 or -1, gives the always list.
     */
    public ArrayList getForwardingsByCode(int code) {
        switch(code) {
            case 1:
                return this.getUnansweredForwardings();
            case 2:
                return this.getUnreachableForwardings();
            case 3:
                return this.getBusyForwardings();
            default:
                return this.getAlwaysForwardings();
        }
    }

    public ArrayList getAlwaysForwardings() {
        return this.alwaysForwardings;
    }

    public ArrayList getBusyForwardings() {
        return this.busyForwardings;
    }

    public ArrayList getUnansweredForwardings() {
        return this.unansweredForwardings;
    }

    public ArrayList getUnreachableForwardings() {
        return this.unreachableForwardings;
    }

    /**
     * Scans the is_sync column row by row and returns true at the first value that
     * CallUtils.toBoolean reports as false. An empty table, or one where every row is synced,
     * gives false. The cursor is closed in the finally block on both paths.
     */
    public boolean hasUnsyncedForwardings() {
        String[] columns = new String[]{"is_sync"};
        SQLiteDatabase db = this.database.getReadableDatabase();
        Cursor cursor = this.database.queryTable("callforwarding", columns, null, null, null, null, null, db);

        try {
            boolean result;
            if (cursor.moveToFirst()) {
                do {
                    if (CallUtils.toBoolean(cursor.getInt(0))) {
                        continue;
                    }

                    result = true;
                    return result;
                } while(cursor.moveToNext());
            }

            result = false;
            return result;
        } finally {
            CallUtils.closeCursor(cursor);
        }

    }

    /**
     * Rebuilds the combined list from every row in the table, one ForwardingRule per row, with
     * condition and type decoded by fromCode. The four per-condition lists are not touched, so
     * call categorizeForwardings(null) afterwards to refresh them.
     */
    public void loadFromDatabase() {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = this.database.getReadableDatabase();
        Cursor cursor = this.database.queryTable("callforwarding", null, null, null, null, null, null, db);
        if (cursor != null) {

            // getColumnIndexOrThrow makes a missing column throw IllegalArgumentException before
            // any row is read.
            int fromCol = cursor.getColumnIndexOrThrow("number_from");
            int toCol = cursor.getColumnIndexOrThrow("number_to");
            int fromTimeCol = cursor.getColumnIndexOrThrow("time_from");
            int endTimeCol = cursor.getColumnIndexOrThrow("time_to");
            int guidCol = cursor.getColumnIndexOrThrow("guid");
            int isDefaultCol = cursor.getColumnIndexOrThrow("is_default");
            int isDaysCol = cursor.getColumnIndexOrThrow("is_days_enabled");
            int isTimeCol = cursor.getColumnIndexOrThrow("is_time_enabled");
            int syncCol = cursor.getColumnIndexOrThrow("is_sync");
            int priorityCol = cursor.getColumnIndexOrThrow("priority");
            int timerCol = cursor.getColumnIndexOrThrow("timer");
            int typeCol = cursor.getColumnIndexOrThrow("type");
            int enabledCol2 = cursor.getColumnIndexOrThrow("is_enabled");
            int conditionCol = cursor.getColumnIndexOrThrow("condition");
            int daysCol = cursor.getColumnIndexOrThrow("days");


            if (cursor.moveToFirst()) {
                do {
                    ForwardingRule rule = new ForwardingRule(cursor.getString(fromCol), cursor.getString(toCol), cursor.getString(fromTimeCol), cursor.getString(endTimeCol), cursor.getInt(daysCol), CallUtils.toBoolean(cursor.getInt(enabledCol2)), CallUtils.toBoolean(cursor.getInt(isDaysCol)), CallUtils.toBoolean(cursor.getInt(isTimeCol)), ForwardCondition.fromCode(cursor.getInt(conditionCol)), cursor.getInt(priorityCol), cursor.getInt(timerCol), ForwardType.fromCode(cursor.getInt(typeCol)), cursor.getString(guidCol), CallUtils.toBoolean(cursor.getInt(syncCol)), CallUtils.toBoolean(cursor.getInt(isDefaultCol)));
                    list.add(rule);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        // The old list is emptied before the field points at the new one, so anyone still holding
        // the previous reference sees it empty.
        this.allForwardings.clear();
        this.allForwardings = list;
    }

    /**
     * Null input means the current combined list. The four lists are cleared before the input is
     * read, so the input must not be one of them. Rules whose condition is none of the four are
     * left out of every list. Each list is then sorted by slot, highest first, and renumbered by
     * assignPriorities.
     */
    public void categorizeForwardings(List forwardings) {
        if (forwardings == null) {
            forwardings = this.getAllForwardings();
        }

        this.alwaysForwardings.clear();
        this.unansweredForwardings.clear();
        this.unreachableForwardings.clear();
        this.busyForwardings.clear();

        for(int i = 0; i < forwardings.size(); ++i) {
            ForwardingRule f = (ForwardingRule)forwardings.get(i);
            if (f.getCondition() == ForwardCondition.AlWAYS) {
                this.alwaysForwardings.add(f);
            } else if (f.getCondition() == ForwardCondition.UNANSWERED) {
                this.unansweredForwardings.add(f);
            } else if (f.getCondition() == ForwardCondition.UNREACHABLE) {
                this.unreachableForwardings.add(f);
            } else if (f.getCondition() == ForwardCondition.BUSY) {
                this.busyForwardings.add(f);
            }
        }

        this.assignPriorities(this.alwaysForwardings, true);
        this.assignPriorities(this.unansweredForwardings, true);
        this.assignPriorities(this.unreachableForwardings, true);
        this.assignPriorities(this.busyForwardings, true);
    }

    /**
     * Replaces the list object for the condition with the caller's list, without copying or
     * renumbering it. Any other condition, and null, does nothing.
     */
    public void setForwardings(ForwardCondition type, ArrayList forwardings) {
        if (type == ForwardCondition.AlWAYS) {
            this.alwaysForwardings = forwardings;
        } else if (type == ForwardCondition.BUSY) {
            this.busyForwardings = forwardings;
        } else if (type == ForwardCondition.UNANSWERED) {
            this.unansweredForwardings = forwardings;
        } else if (type == ForwardCondition.UNREACHABLE) {
            this.unreachableForwardings = forwardings;
        }

    }

    /**
     * Gives the first rule slot size*100 and each following rule 100 less, ending at 100. Example:
     * slots 50, 700, 300 sort to 700, 300, 50 and are renumbered 300, 200, 100. With sort false,
     * the current list order decides the numbering. An empty list is left as it is.
     */
    public void assignPriorities(ArrayList forwardings, boolean sort) {
        if (sort) {
            sortNewestFirst(forwardings);
        }

        int priority = forwardings.size();

        ForwardingRule f;
        for(Iterator it = forwardings.iterator(); it.hasNext(); --priority) {
            f = (ForwardingRule)it.next();
            f.setSlot(priority * 100);
        }

    }

    /**
     * With replace true, the input is split, sorted and renumbered by categorizeForwardings and
     * then saved in merged condition order; otherwise it is saved as given. The combined list is
     * cleared first and refilled with every saved rule, so the input must not be that list itself.
     */
    public void saveForwardings(List forwardings, boolean replace) {
        if (replace) {
            this.categorizeForwardings(forwardings);
            forwardings = this.mergeForwardings();
        }

        String[] columns = new String[]{"guid"};
        SQLiteDatabase db = this.database.getWritableDatabase();
        this.allForwardings.clear();
        Iterator it = forwardings.iterator();

        while(true) {
            while(it.hasNext()) {
                ForwardingRule f = (ForwardingRule)it.next();
                // Looks up the rule's guid. A new guid is inserted, and marked exclusive when
                // replace is true. An existing guid is deleted and reinserted once per matching
                // row unless the rule is exclusive, in which case the stored row is kept.
                Cursor cursor = this.database.queryTable("callforwarding", columns, "guid=?", new String[]{f.getGuid()}, null, null, null, db);
                if (!cursor.moveToFirst()) {
                    if (replace) {
                        f.setExclusive(true);
                    }

                    this.database.insertRule(db, f);
                } else if (!f.isExclusive()) {
                    do {
                        this.database.deleteByGuid(f.getGuid(), db);
                        this.database.insertRule(db, f);
                    } while(cursor.moveToNext());
                }

                // Every rule reaches the combined list, whether or not its row was written.
                this.allForwardings.add(f);
                cursor.close();
            }

            db.close();
            return;
        }
    }

    // execute() throws the API's checked exceptions without declaring them; this declares them
    // for the catches in the tasks below.
    private static <T> T resultOf(ApiRequest<T> request) throws ApiException {
        return request.execute();
    }

    /**
     * Runs SyncTask only when connected. Otherwise it shows a long toast, and the callback is
     * never called.
     */
    public void startSync(View progressView, ResultCallback callback) {
        if (this.connectivity.isConnected()) {
            (this.syncTask = new CallForwardingManager.SyncTask(progressView, callback)).execute(new Void[0]);
        } else {
            Toast.makeText(this.context, StringIds.noConnection, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Unlike startSync, shows no message when offline; in that case the task and the callback are
     * both skipped.
     */
    public void startFetch(View progressView, ResultCallback callback) {
        if (this.connectivity.isConnected()) {
            (this.fetchTask = new CallForwardingManager.FetchTask(progressView, callback)).execute(new Void[0]);
        }

    }

    /**
     * Shows the progress view before running. Replaces all local rules with the server's on a
     * worker thread, then hides the view and clears fetchTask on the main thread. The callback is
     * called from the worker thread.
     */
    private class FetchTask extends AsyncTask {
        View view;
        ResultCallback callback;

        FetchTask(View view, ResultCallback callback) {
            this.view = view;
            this.callback = callback;
        }

        protected Void fetchInBackground(Void... ignored) {
            Logger2.logTagged("AsyncTask", "started " + toString());
            // Logs the shared pool's active and pool-size worker counts and its total and
            // completed task counts, both before and after the work.
            Executor executor = THREAD_POOL_EXECUTOR;
            if (executor instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) executor;
                Logger2.logTagged("AsyncTask",
                        "workers: " + threadPoolExecutor.getActiveCount() + "/" + threadPoolExecutor.getPoolSize() + ", tasks: "
                        + threadPoolExecutor.getTaskCount() + "/" + threadPoolExecutor.getCompletedTaskCount());
            }

            try {
                List forwardings = (List)resultOf(api.getCallForwardings());

                // Both the combined list and the table are emptied first, so saveForwardings finds
                // no stored guid and inserts every server rule with its exclusive flag set.
                allForwardings.clear();
                database.clearTable("callforwarding");

                CallForwardingManager.this.saveForwardings(forwardings, true);
                // Rebuilds the four lists from the combined list that saveForwardings just
                // refilled.
                CallForwardingManager.this.categorizeForwardings(null);
                this.callback.onResult(true);
            } catch (ApiException e) {
                Logger2.logError("GetCallForwardings: error", e);
                this.callback.onResult(false);
            }

            Logger2.logTagged("AsyncTask", "finished " + toString());
            executor = AsyncTask.THREAD_POOL_EXECUTOR;
            if (executor instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) executor;
                Logger2.logTagged("AsyncTask",
                        "workers: " + threadPoolExecutor.getActiveCount() + "/" + threadPoolExecutor.getPoolSize() + ", tasks: "
                        + threadPoolExecutor.getTaskCount() + "/" + threadPoolExecutor.getCompletedTaskCount());
            }

            return null;
        }

        protected void onFetchDone(Void result) {
            this.view.setVisibility(View.GONE);
            fetchTask = null;
            super.onPostExecute(result);
        }

        /**
         * The raw AsyncTask type passes untyped arrays and results; these overrides cast them and
         * forward to the typed methods.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onFetchDone((Void) result);
        }

        protected void onPreExecute() {
            this.view.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    /**
     * Pushes local edits: writes them to the table, fetches the server list, then deletes, creates
     * and edits remote rules, and records the outcome in is_sync. Like FetchTask, it shows and
     * hides the progress view and calls back from the worker thread.
     */
    private class SyncTask extends AsyncTask {
        View view;
        ResultCallback callback;

        SyncTask(View view, ResultCallback callback) {
            this.view = view;
            this.callback = callback;
        }

        protected Void syncInBackground(Void... ignored) {
            Logger2.logTagged("AsyncTask", "started " + toString());

            try {
                // The combined list is replaced by a fresh merge of the four per-condition lists,
                // so those lists are what a sync sends.
                allForwardings = mergeForwardings();

                // A copy is saved because saveForwardings clears the combined list before
                // iterating its input.
                ArrayList updFIds = new ArrayList(allForwardings);
                CallForwardingManager.this.saveForwardings(updFIds, false);
                List forwardingIds = (List)resultOf(api.getCallForwardings());
                List delFIds = new ArrayList();
                List defFIds = new ArrayList();
                Iterator fit = allForwardings.iterator();

                while(true) {
                    // Rules with isNotify() true go to the edit request and remove their guid from
                    // the server list; the rest go, as delFIds, to the create request. Example:
                    // local A (isNotify true) and B (false) with server A and C give edit [A],
                    // create [B], delete [C].
                    while(fit.hasNext()) {
                        ForwardingRule f = (ForwardingRule)fit.next();
                        if (f.isNotify()) {
                            defFIds.add(f);

                            // drop the matching server entry so only server-only rules remain
                            for(int i = 0; i < forwardingIds.size(); ++i) {
                                ForwardingRule id = (ForwardingRule)forwardingIds.get(i);
                                if (f.getGuid().equals(id.getGuid())) {
                                    forwardingIds.remove(i);
                                    break;
                                }
                            }
                        } else {
                            delFIds.add(f);
                        }
                    }

                    // each request is only sent while the previous ones succeeded
                    boolean success = true;
                    if (forwardingIds.size() > 0) {
                        success = (Boolean)resultOf(api.deleteCallForwardings(forwardingIds));
                    }

                    if (success && delFIds.size() > 0) {
                        success = (Boolean)resultOf(api.createCallForwardings(delFIds));
                    }

                    if (success && defFIds.size() > 0) {
                        success = (Boolean)resultOf(api.editCallForwardings(defFIds));
                    }

                    // Every local rule gets is_sync 1 only if each request that was sent
                    // succeeded; any false result marks them all 0, which hasUnsyncedForwardings
                    // then reports. An ApiException skips this update.
                    if (success) {
                        CallForwardingManager.this.updateSyncState(allForwardings, 1);
                    } else {
                        CallForwardingManager.this.updateSyncState(allForwardings, 0);
                    }

                    this.callback.onResult(success);
                    break;
                }
            } catch (ApiException e) {
                Logger2.logError("SyncCallForwardings: ", e);
                this.callback.onResult(false);
            }

            Logger2.logTagged("AsyncTask", "finished " + toString());
            return null;
        }

        /**
         * Runs on the main thread after the background work, hiding the view and clearing
         * syncTask.
         */
        protected void onSyncDone(Void result) {
            this.view.setVisibility(View.GONE);
            syncTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return syncInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSyncDone((Void) result);
        }

        @Override
        protected void onPreExecute() {
            this.view.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }
}
