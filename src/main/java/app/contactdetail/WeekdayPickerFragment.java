/*
 * Dialog for choosing weekdays, carried as an integer bitmask of ForwardingRule.Weekday masks.
 * onCreateDialog reads the mask from the arguments and turns it into a set of days to check the
 * seven boxes. Only after that does it attach this fragment as their change listener. Each toggle
 * then adds or subtracts that day's mask from selectedDate, which the positive button hands to the
 * listener as a decimal string. updateEnabledState keeps the last checked day from being
 * unchecked.
 */
package app.contactdetail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;

import java.util.LinkedList;
import java.util.Set;

import app.imageloader.ResultCallback;
import app.model.ForwardingRule;
import ru.alloincognito.phone.R;

public class WeekdayPickerFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener{
    private static final String ARG_PARAM1 = "DATE_PICKER_FRAGMENT_DATE_EXTRA";

    private LinkedList<CheckBox> checkBoxes;
    private CheckBox mondayCheckBox;
    private CheckBox tuesdayCheckBox;
    private CheckBox wednesdayCheckBox;
    private CheckBox thursdayCheckBox;
    private CheckBox fridayCheckBox;
    private CheckBox saturdayCheckBox;
    private CheckBox sundayCheckBox;
    /**
     * Filled only from the initial mask; later toggles change selectedDate and the boxes, not this
     * set.
     */
    private Set<ForwardingRule.Weekday> selectedDays;
    /**
     * Running bitmask of the checked days, and the value sent to the listener.
     */
    private int selectedDate = 0;

    private ResultCallback listener;

    public WeekdayPickerFragment() {
        // Required empty public constructor
    }

    /**
     * Syncs each box with selectedDays, then recomputes which boxes may be clicked.
     */
    private void updateCheckBoxes() {
        mondayCheckBox.setChecked(selectedDays.contains(ForwardingRule.Weekday.MONDAY));
        tuesdayCheckBox.setChecked(selectedDays.contains(ForwardingRule.Weekday.TUESDAY));
        wednesdayCheckBox.setChecked(selectedDays.contains(ForwardingRule.Weekday.WEDNESDAY));
        thursdayCheckBox.setChecked(selectedDays.contains(ForwardingRule.Weekday.THURSDAY));
        fridayCheckBox.setChecked(selectedDays.contains(ForwardingRule.Weekday.FRIDAY));
        saturdayCheckBox.setChecked(selectedDays.contains(ForwardingRule.Weekday.SATURDAY));
        sundayCheckBox.setChecked(selectedDays.contains(ForwardingRule.Weekday.SUNDAY));
        updateEnabledState();
    }

    /**
     * With exactly one checked box it disables that box; with two or more it re-enables every
     * checked box. Unchecked boxes are left untouched, and with none checked nothing changes.
     */
    private void updateEnabledState() {
        LinkedList<CheckBox> checked = new LinkedList<CheckBox>();
        for (CheckBox box : checkBoxes) {
            if (box.isChecked()) {
                checked.add(box);
            }
        }

        // The last checked day cannot be unchecked.
        if (checked.size() == 1) {
            checked.getFirst().setEnabled(false);
        } else {
            for (CheckBox box : checked) {
                box.setEnabled(true);
            }
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null parent is passed because the AlertDialog's own view hosts this layout.
        View view = inflater.inflate(R.layout.date_picker_dialog_layout, null);
        // A missing arguments bundle throws here, while a missing key reads as 0.
        selectedDate = getArguments().getInt(ARG_PARAM1);
        selectedDays = ForwardingRule.weekdaysFromMask(selectedDate);

        mondayCheckBox = view.findViewById(R.id.datePickerCheckBoxMon);
        tuesdayCheckBox = view.findViewById(R.id.datePickerCheckBoxTue);
        wednesdayCheckBox = view.findViewById(R.id.datePickerCheckBoxWed);
        thursdayCheckBox = view.findViewById(R.id.datePickerCheckBoxThu);
        fridayCheckBox = view.findViewById(R.id.datePickerCheckBoxFri);
        saturdayCheckBox = view.findViewById(R.id.datePickerCheckBoxSat);
        sundayCheckBox = view.findViewById(R.id.datePickerCheckBoxSun);

        // Holds all seven boxes so updateEnabledState can count the checked ones.
        checkBoxes = new LinkedList<CheckBox>();
        checkBoxes.add(mondayCheckBox);
        checkBoxes.add(tuesdayCheckBox);
        checkBoxes.add(wednesdayCheckBox);
        checkBoxes.add(thursdayCheckBox);
        checkBoxes.add(fridayCheckBox);
        checkBoxes.add(saturdayCheckBox);
        checkBoxes.add(sundayCheckBox);

        updateCheckBoxes();

        // Listeners are attached only after the initial state is applied, so the preset checks are
        // not added into selectedDate a second time.
        mondayCheckBox.setOnCheckedChangeListener(this);
        tuesdayCheckBox.setOnCheckedChangeListener(this);
        wednesdayCheckBox.setOnCheckedChangeListener(this);
        thursdayCheckBox.setOnCheckedChangeListener(this);
        fridayCheckBox.setOnCheckedChangeListener(this);
        saturdayCheckBox.setOnCheckedChangeListener(this);
        sundayCheckBox.setOnCheckedChangeListener(this);

        return new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.call_forwarding_date_picker_title)
                .setView(view)
                .setPositiveButton(R.string.call_forwarding_date_picker_button_set,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed whether or not a listener was set.
                                if (listener != null) {
                                    listener.onResult(String.valueOf(selectedDate));
                                }
                                dismiss();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // An unrecognised view id leaves tag at 0, so the mask stays unchanged.
        int tag = 0;
        if (buttonView.getId() == R.id.datePickerCheckBoxMon) {
            tag = ForwardingRule.Weekday.MONDAY.getMask();
        } else if (buttonView.getId() == R.id.datePickerCheckBoxTue) {
            tag = ForwardingRule.Weekday.TUESDAY.getMask();
        } else if (buttonView.getId() == R.id.datePickerCheckBoxWed) {
            tag = ForwardingRule.Weekday.WEDNESDAY.getMask();
        } else if (buttonView.getId() == R.id.datePickerCheckBoxThu) {
            tag = ForwardingRule.Weekday.THURSDAY.getMask();
        } else if (buttonView.getId() == R.id.datePickerCheckBoxFri) {
            tag = ForwardingRule.Weekday.FRIDAY.getMask();
        } else if (buttonView.getId() == R.id.datePickerCheckBoxSat) {
            tag = ForwardingRule.Weekday.SATURDAY.getMask();
        } else if (buttonView.getId() == R.id.datePickerCheckBoxSun) {
            tag = ForwardingRule.Weekday.SUNDAY.getMask();
        }
        // Adding and subtracting act as setting and clearing a bit, as long as each day's mask is
        // a distinct bit. A box only fires when its state flips, so a day's mask is added only
        // while absent. For example, starting from Monday's mask alone, checking Friday gives
        // Monday's plus Friday's, and unchecking Friday returns to Monday's.
        if(isChecked) {
            selectedDate += tag;
        } else {
            selectedDate -= tag;
        }
        // Rerun on every toggle so that checking a second day makes the previously locked box
        // clickable again.
        updateEnabledState();
    }
}
