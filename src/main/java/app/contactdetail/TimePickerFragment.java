/*
 * Shows a 24-hour TimePickerDialog preset from an "hour:minute" string in the fragment arguments.
 * It reports the chosen time back to the listener as a string in the same form.
 */
package app.contactdetail;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import app.imageloader.ResultCallback;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private static final String TIME_PICKER_FRAGMENT_TIME_EXTRA = "TIME_PICKER_FRAGMENT_TIME_EXTRA";

    private ResultCallback listener;

    public TimePickerFragment() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String time = args.getString(TIME_PICKER_FRAGMENT_TIME_EXTRA);
        // The split happens at the first colon. Missing arguments, a missing string or a string
        // without a colon make onCreateDialog throw.
        int separatorIndex = time.indexOf(':');
        int hour = Integer.parseInt(time.substring(0, separatorIndex));
        int minutes = Integer.parseInt(time.substring(separatorIndex + 1));
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minutes, true);
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String minutes = String.valueOf(minute);
        // Only minutes are padded to two digits, so 9 h 5 min is reported as "9:05" while hours
        // stay unpadded. Nothing is reported when no listener is set.
        if(minutes.length() == 1) {
            minutes = "0"+minute;
        }
        if (listener != null) {
            listener.onResult(hourOfDay+":"+minutes);
        }
    }
}
