/*
 * Fills the call status texts: a center status line, a top line and a duration. The constructor
 * sets them from an initial state and duration. After that, the CallViewListener callbacks switch
 * the center text to waiting on ringing and refresh the duration. release drops the view
 * references, so no update may be called afterwards.
 */
package app.call.ui2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.call2.RtuClientCall;
import app.callview.CallViewListener;
import app.imageloader.CallUtils;

import ru.alloincognito.phone.R;

public class CallStatusView implements CallViewListener {

    private Context context;
    private TextView cdrText;
    private TextView stateCenterText;
    private TextView stateTopText;
    private TextView durationText;

    /**
     * durationSec goes straight to updateForState, so an End state with a non-zero duration shows
     * it at once.
     */
    public CallStatusView(View callStatusRoot, RtuClientCall.CallState initialState, int durationSec) {
        this.context = callStatusRoot.getContext();
        this.stateTopText = (TextView) callStatusRoot.findViewById(R.id.tvStateTop);
        this.stateCenterText = (TextView) callStatusRoot.findViewById(R.id.tvStateCenter);
        this.durationText = (TextView) callStatusRoot.findViewById(R.id.tvDuration);
        this.cdrText = (TextView) callStatusRoot.findViewById(R.id.tvCdr);
        updateForState(initialState, durationSec);
    }

    /**
     * i is the duration in seconds. A state not listed here
     * leaves every view as it was.
     */
    private void updateForState(RtuClientCall.CallState state, int i) {
        if (state == RtuClientCall.CallState.OutgoingAudio) {
            this.stateCenterText.setText(R.string.dialing);
            this.stateTopText.setVisibility(View.GONE);
            this.durationText.setVisibility(View.GONE);
        } else if (state == RtuClientCall.CallState.Incoming) {
            this.stateCenterText.setText(R.string.incoming_call);
            this.stateTopText.setVisibility(View.GONE);
            this.durationText.setVisibility(View.GONE);
        } else if (state == RtuClientCall.CallState.IncomingWithExist) {
            this.stateCenterText.setText(R.string.incoming_call);
            this.stateTopText.setVisibility(View.GONE);
            this.durationText.setVisibility(View.GONE);
        } else if (state == RtuClientCall.CallState.Audio) {
            // The top text gets its string but its visibility is not changed here, unlike
            // showActiveCall, which also makes it VISIBLE.
            this.stateTopText.setText(R.string.active_call);
            this.durationText.setVisibility(View.VISIBLE);
            this.stateCenterText.setVisibility(View.GONE);
            this.durationText.setText(CallUtils.formatDuration(i));
        } else if (state == RtuClientCall.CallState.End) {
            // A zero duration shows just the completed text. Otherwise the formatted duration
            // follows after a space, for example formatDuration(75) after the completed text.
            if (i != 0) {
                this.stateCenterText.setText(this.context.getString(R.string.call_completed) + " " + CallUtils.formatDuration(i));
            } else {
                this.stateCenterText.setText(R.string.call_completed);
            }
            this.stateTopText.setVisibility(View.GONE);
            this.durationText.setVisibility(View.GONE);
        }
    }

    @Override // app.callview.CallViewListener
    public void onStatusChanged(String str) {
        // Only the exact status "Ringing" changes the text; every other status is ignored, and a
        // null status throws.
        if (str.equals("Ringing")) {
            this.stateCenterText.setText(R.string.waiting);
        }
    }

    public void showActiveCall() {
        this.stateTopText.setText(R.string.active_call);
        this.stateTopText.setVisibility(View.VISIBLE);
        this.durationText.setVisibility(View.VISIBLE);
        this.stateCenterText.setVisibility(View.GONE);
    }

    public void release() {
        this.context = null;
        this.stateTopText = null;
        this.stateCenterText = null;
        this.durationText = null;
    }

    public void showReconnecting() {
        this.stateTopText.setText(R.string.reconnecting);
    }

    @Override // app.callview.CallViewListener
    public void onDurationChanged(int i) {
        this.durationText.setText(CallUtils.formatDuration(i));
    }
}
