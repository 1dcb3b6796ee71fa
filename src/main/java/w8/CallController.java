/*
 * Turns call-state changes into call screens. A state with a screen of its own gets a new fragment
 * from the callback, with the state and the last known duration as arguments. The other states are
 * only passed on to the fragment already shown. Events, keys and Back go to that fragment while it
 * is a CallFragmentHost. The End state shows its screen and then closes the call two seconds
 * later.
 */
package w8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import app.call2.RtuClientCall;
import app.callhost.CallFragmentHost;
import app.imageloader.Logger2;

/**
 * Picks the call screen's fragment for each call state and hands the call's events, keys and Back
 * to the fragment shown. States that have no screen of their own (ringing, held, streams running)
 * go to the fragment shown; the end screen stays for two seconds before the screen is closed.
 */
public class CallController {
    private final Activity activity;
    private final CallUiCallback callback;
    /**
     * Bound to the main looper, so the delayed finishCall runs on the UI thread whatever thread
     * reported End.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The shown fragment when it is a CallFragmentHost, otherwise null; while null, events are
     * dropped and keys and Back report unhandled.
     */
    private CallFragmentHost current;
    /**
     * Last duration in seconds from event 1027; each new fragment gets it as EXTRA_DURATION, and
     * End resets it so the next call starts from 0.
     */
    private int duration;

    public CallController(Activity activity, CallUiCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCallState(RtuClientCall call, RtuClientCall.CallState state) {
        Logger2.debug("CallController", "state " + state + " for " + call);
        // A null call closes the screen at once unless the state is End, which still goes on to
        // show its own screen first.
        if (call == null && state != RtuClientCall.CallState.End) {
            callback.finishCall();
            return;
        }
        switch (state) {
            case None:
            case Ringing:
            case StreamsRunning:
            case Paused:
            case PausedByRemote:
                // These states keep the current screen and only send it the state's name; with no
                // host shown they have no effect.
                if (current != null) current.onCallStateChanged(state.toString());
                return;
            default:
                break;
        }
        // Every other state replaces the screen, even when it repeats the previous state.
        Fragment fragment = callback.getFragmentForState(state);
        Bundle arguments = new Bundle();
        arguments.putSerializable("EXTRA_STATE", state);
        arguments.putInt("EXTRA_DURATION", duration);
        fragment.setArguments(arguments);
        // Set before onNewFragment, so events arriving while the fragment is being shown already
        // reach the new host.
        current = fragment instanceof CallFragmentHost ? (CallFragmentHost) fragment : null;
        callback.onNewFragment(fragment);
        if (state == RtuClientCall.CallState.End) {
            duration = 0;
            // The end screen stays for 2000 ms before finishCall; nothing cancels this post, so it
            // runs even if another state arrives in the meantime.
            handler.postDelayed(callback::finishCall, 2000L);
        }
    }

    /** 1027 brings the duration (or the ringing state); other events go to the fragment as they are. */
    public void onEvent(int eventId, Intent data) {
        // With no host shown the event is lost, duration updates included.
        if (current == null) return;
        if (eventId == 1027) {
            if (data.hasExtra("EXTRA_UPDATE_CALL_DURATION")) {
                // The stored duration also goes to the next fragment created; an absent value
                // cannot happen here because hasExtra was checked, so the default 0 is unused.
                duration = data.getIntExtra("EXTRA_UPDATE_CALL_DURATION", 0);
                current.onDurationChanged(duration);
            } else {
                // A 1027 event without a duration is taken as a state change; its EXTRA_CALL_STATE
                // may be null if the sender left it out.
                current.onCallStateChanged(data.getStringExtra("EXTRA_CALL_STATE"));
            }
        } else {
            current.onActivityResult(eventId, data);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false with no host, so the activity goes on with its own key handling.
        return current != null && current.onKeyDown(keyCode, event);
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return current != null && current.onKeyMultiple(keyCode, repeatCount, event);
    }

    public boolean onBackPressed() {
        return current != null && current.onBackPressed();
    }
}
