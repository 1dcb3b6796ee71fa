/*
 * Holds the call, state and duration shared by the call screens. The call is read from the hosting
 * CallActivity on attach and again on every resume; state and duration come from the fragment
 * arguments in onCreate. The CallFragmentHost callbacks default to doing nothing and to not
 * consuming keys or back presses, so subclasses override only what they handle. Every lookup of
 * the call casts the host to CallActivity.
 */
package app.call.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import app.call2.RtuClientCall;
import app.callhost.CallFragmentHost;

import app.imageloader.Logger2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.bralelix.rtuclient.ui.call.CallActivity;

/**
 * Base class for full screen call state fragments which are inserted into activity ui.
 */
public abstract class BaseCallFragment extends Fragment implements CallFragmentHost {
    /**
     * Set by onAttach and onResume; getCurrentCall recovers it from the host if it is still null.
     */
    protected RtuClientCall currentCall;
    private RtuClientCall.CallState callState;
    /**
     * Updated by onDurationChanged; subclasses seed their status views from it.
     */
    private int duration;

    @Override
    public void onCallStateChanged(@NotNull String state) {
    }

    @Override
    public void onAttach(@NotNull Activity activity) {
        super.onAttach(activity);
        // Casts the host to CallActivity, so this fragment must be placed in that activity.
        this.currentCall = ((CallActivity) activity).currentCall();
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        Activity activity = null;
        // Only an Activity context can supply the call.
        if (context instanceof Activity)
            activity = (Activity) context;

        if (activity != null)
            this.currentCall = ((CallActivity) activity).currentCall();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, duration starts at 0 and state at None. When arguments are present it must hold
        // "EXTRA_STATE"; otherwise callState is null and subclasses that log getCallState() throw.
        if (getArguments() != null) {
            // getInt returns 0 when "EXTRA_DURATION" is absent.
            this.duration = getArguments().getInt("EXTRA_DURATION");
            this.callState = (RtuClientCall.CallState) getArguments().getSerializable("EXTRA_STATE");
        } else {
            this.duration = 0;
            this.callState = RtuClientCall.CallState.None;
        }
    }

    @Override
    public void onActivityResult(int requestCode, @Nullable Intent data) {
    }

    /**
     * Returning false means the key was not consumed and is left to the host.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NotNull KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, @NotNull KeyEvent event) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a call replaced while the fragment was paused is picked up.
        this.currentCall = ((CallActivity) getActivity()).currentCall();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDurationChanged(int seconds) {
        this.duration = seconds;
    }

    public RtuClientCall getCurrentCall() {
        // Falls back to the host when neither onAttach nor onResume has set the call.
        if (this.currentCall == null) {
            Logger2.warn("CallFragment::getCurrentCall: ", "call is null. onAttach()/onResume() did not called or what? Try to recover");
            this.currentCall = ((CallActivity) getActivity()).currentCall();
        }

        return this.currentCall;
    }

    /**
     * Package-private; subclasses in this package pass it to their status views.
     */
    int getDuration() {
        return duration;
    }

    public RtuClientCall.CallState getCallState() {
        return callState;
    }
}
