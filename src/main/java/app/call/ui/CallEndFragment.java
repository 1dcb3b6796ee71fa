/*
 * Shows the ended call: caller details and a final status view built from the state and duration
 * passed in the arguments. It has no controls panel and keeps the base class's default key and
 * back handling.
 */
package app.call.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.call.ui2.CallerInfoView;
import app.call.ui2.CallStatusView;

import app.imageloader.Logger2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.alloincognito.phone.R;

public class CallEndFragment extends BaseCallFragment {
    private CallStatusView callStatusView;
    private CallerInfoView callerInfoView;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated directly rather than through inflateCallView, because this screen has no
        // controls.
        View root = inflater.inflate(R.layout.call_end_fragment, container, false);
        Logger2.debugWithTag("dbgcalls", "AudioCallFragment.onCreateView: state = " + this.getCallState().toString());
        this.callerInfoView = new CallerInfoView(root, super.currentCall);
        this.callStatusView = new CallStatusView(root, this.getCallState(), this.getDuration());
        return root;
    }

    /**
     * Each field is cleared before its release, in the same order as the other call screens:
     * caller info first, then status.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallerInfoView detector = this.callerInfoView;
        this.callerInfoView = null;
        detector.release();
        CallStatusView screen = this.callStatusView;
        this.callStatusView = null;
        screen.release();
    }

}
