/*
 * The call screen as CallController uses it: it supplies a fragment per state, shows it, and
 * closes or moves on when the call ends.
 */
package w8;

import androidx.fragment.app.Fragment;

import app.call2.RtuClientCall;

/** The call screen as its controller uses it. */
public interface CallUiCallback {
    /** The screen that shows a call in this state. */
    Fragment getFragmentForState(RtuClientCall.CallState state);

    /**
     * Receives a fragment whose arguments already hold EXTRA_STATE and EXTRA_DURATION; the
     * controller keeps it as the current host before this call.
     */
    void onNewFragment(Fragment fragment);

    /** The call is over: close the screen, or show the next call. */
    void finishCall();
}
