/*
 * Receives a fetch or sync outcome; CallForwardingManager calls it from the worker thread.
 */
package app.callforward;

public interface ResultCallback {
    void onResult(boolean result);
}
