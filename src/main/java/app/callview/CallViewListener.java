/*
 * Two callbacks: the status as text and the duration in whole seconds.
 */
package app.callview;

/** A view that shows a call's status and duration. */
public interface CallViewListener {
    void onStatusChanged(String status);

    void onDurationChanged(int seconds);
}
