/*
 * The callbacks a call screen fragment must answer: call state and duration updates, call events,
 * raw key events and the back press. The key and back callbacks return a boolean to the caller.
 */
package app.callhost;

import android.content.Intent;
import android.view.KeyEvent;

/** A call screen fragment as the call screen's controller drives it. */
public interface CallFragmentHost {
    void onCallStateChanged(String state);

    /** A call event (its number) for this screen. */
    void onActivityResult(int eventId, Intent data);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

    boolean onBackPressed();

    void onDurationChanged(int seconds);
}
