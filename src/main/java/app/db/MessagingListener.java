/*
 * A single callback whose only data is one boolean.
 */
package app.db;

/** Told whether any new (unseen) call is left in the call log. */
public interface MessagingListener {
    void onResult(boolean hasNewEntries);
}
