/*
 * The callback that removeCallLogs of CallLogRepository takes; it carries no data.
 */
package app.db;

/** Told once deleted calls are gone from the call log. */
public interface CallsDeletedListener {
    void onDeleted();
}
