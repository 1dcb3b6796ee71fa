/*
 * Edits one call forwarding rule and, on save, inserts it into the manager's list for the current
 * item type. onCreate binds the views and reads the request code, item type and rule from the
 * intent, or builds a default rule when none is passed. It also asks the account manager whether
 * voice mail forwarding is offered. onResume then fills the views from the rule through
 * populateFields and attaches the text watchers and switch listeners. Each user edit writes
 * straight into the rule and calls showSaveButton, while save() validates the form, copies the
 * remaining view values into the rule and, depending on the request code, stores it before
 * finishing.
 */
package ru.bralelix.rtuclient.ui;

import app.account2.RtuAccountManager;
import app.callforward.CallForwardingManager;
import app.model.ForwardingRule;
import app.model.RtuAccount;
import app.contactdetail.TimePickerFragment;
import app.contactdetail.WeekdayPickerFragment;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ui.ToolbarController;
import app.imageloader.CallUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Objects;

public class CallForwardingEditActivity extends AppCompatActivity {
    /**
     * Set by showSaveButton on any edit; when the request code is 102, save() stores the rule only
     * if this is true.
     */
    private boolean changed = false;
    /**
     * True only when onCreate built a default rule because the intent carried none; save() then
     * demands a destination number whenever call forwarding is selected.
     */
    private boolean isNewItem = false;
    /**
     * The rule being edited. Watchers, pickers and save() write into this object, and
     * populateFields reads it back into the views.
     */
    private ForwardingRule forwarding;
    private EditText fromNumberField;

    private FrameLayout daysParentLayout;
    private SwitchCompat daysEnabledSwitch;
    private LinearLayout timeParentLayout;
    private SwitchCompat timeEnabledSwitch;
    private EditText fromTimeField;
    private EditText toTimeField;
    private FragmentManager fragmentManager;
    private EditText toNumberField;
    /**
     * True while the from field shows a contact name instead of the raw number; the number itself
     * then sits in the rule's number pattern, and the watcher must not copy the displayed name
     * over it.
     */
    private boolean fromNumberResolved = false;
    /**
     * Same meaning for the destination field, whose number is kept in the rule's description.
     */
    private boolean toNumberResolved = false;
    private EditText daysField;
    /**
     * Condition code from the intent; onCreate turns it into a condition for a default rule, and
     * save() uses it to pick the list the rule is added to.
     */
    private int itemType;
    private TextView defaultSettingText;
    private RelativeLayout fromLayout;
    private LinearLayout toLayout;
    private RelativeLayout timeTitleLayout;
    private RelativeLayout daysTitleLayout;
    private EditText timerField;
    private FrameLayout timerParentLayout;
    private RadioButton voiceMailRadio;
    private RadioButton forwardingRadio;
    private RadioGroup radioGroup;
    /**
     * Whether the loaded account offers voice mail forwarding; set to false when loading fails.
     */
    private boolean loaded;
    private TextWatcher fromWatcher;
    private TextWatcher toWatcher;
    private TextWatcher timerWatcher;

    private final CallForwardingManager forwardingRepository ;
    private final RtuAccountManager rtuAccountManager ;

    /**
     * Shared by both contact buttons; the extra 101 or 102 tells the result callback which field
     * the chosen contact fills.
     */
    ActivityResultLauncher contactPickerLauncher;
    /**
     * Read from the intent in onCreate and 0 when absent. With 101 the save bar shows at once and
     * save always stores the rule; with 102 it stores only after an edit.
     */
    int requestCode;

    public CallForwardingEditActivity() {
        // Both managers are taken from the app's DI container at construction time, before
        // onCreate runs.
        App.Companion companion = App.companion;
        this.forwardingRepository = companion.getDiContainer().getCallForwardingManager();
        this.rtuAccountManager = companion.getDiContainer().getRtuAccountManager();
        this.contactPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            // The contact picker answers RESULT_OK and hands back the request code it was given.
            @Override
            public void onActivityResult(ActivityResult result) {
                Intent data = result.getData();
                // A cancelled or failed pick, or a missing intent, is ignored; only 101 and 102 are
                // acted on.
                if (data == null || result.getResultCode() != RESULT_OK) {
                    return;
                }
                int pickedFor = data.getIntExtra("CHOOSE_CONTACT_REQUEST_CODE_EXTRA", -1);
                String contactNumber = data.getStringExtra("CONTACT_NUMBER_EXTRA");
                String contactName = data.getStringExtra("CONTACT_NAME_EXTRA");
                if (pickedFor == 101) {
                    // The flag is set before setText so the watcher's onTextChanged, which leaves
                    // the model alone while the flag is true, does not overwrite the stored number
                    // with the contact's name.
                    CallForwardingEditActivity.this.fromNumberResolved = true;
                    CallForwardingEditActivity.this.forwarding.setNumberPattern(contactNumber);
                    CallForwardingEditActivity.this.fromNumberField.setText(contactName);
                } else if (pickedFor == 102) {
                    CallForwardingEditActivity.this.toNumberResolved = true;
                    // The destination number goes into the rule's description, the value
                    // populateFields shows in the destination field.
                    CallForwardingEditActivity.this.forwarding.setDescription(contactNumber);
                    CallForwardingEditActivity.this.toNumberField.setText(contactName);
                }
            }
        });
    }

    /**
     * The save bar appears only when the checked type differs from the rule's type. So when
     * populateFields checks the button that already matches the rule, the form is not marked
     * changed; for example, a voice mail rule checked as voice mail gives typeChanged false.
     */
    private void onForwardingTypeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.forwardingRadioButton) {
            boolean typeChanged = this.forwarding.getForwardType() != ForwardingRule.ForwardType.CALL_FORWARDING;
            if (typeChanged) {
                showSaveButton();
            }
            this.forwarding.setForwardType(ForwardingRule.ForwardType.CALL_FORWARDING);
            this.toLayout.setVisibility(View.VISIBLE);
            this.voiceMailRadio.setChecked(false);
            return;
        }
        // Any other id, such as -1 when the group is cleared, is ignored.
        if (checkedId != R.id.voiceMailRadioButton) {
            return;
        }
        boolean typeChanged = this.forwarding.getForwardType() != ForwardingRule.ForwardType.VOICE_MAIL_CALL_FORWARDING;
        if (typeChanged) {
            showSaveButton();
        }
        this.forwarding.setForwardType(ForwardingRule.ForwardType.VOICE_MAIL_CALL_FORWARDING);
        // Voice mail has no destination number, so the destination row is hidden.
        // save() also skips setDescription for this type.
        this.toLayout.setVisibility(View.GONE);
    }

    /**
     * Request code 101 routes the picked contact into the from number.
     */
    private void onFromContactPick(View view) {
        Intent intent = new Intent(this, ContactPickerActivity.class);
        intent.putExtra("CHOOSE_CONTACT_REQUEST_CODE_EXTRA", 101);
        this.contactPickerLauncher.launch(intent);
    }

    /**
     * Request code 102 routes the picked contact into the destination.
     */
    private void onToContactPick(View view) {
        Intent intent = new Intent(this, ContactPickerActivity.class);
        intent.putExtra("CHOOSE_CONTACT_REQUEST_CODE_EXTRA", 102);
        this.contactPickerLauncher.launch(intent);
    }

    /**
     * The view id decides which end of the interval is set. The text field and the rule receive
     * the same string, and save() later rereads it from the field.
     */
    private void onTimeSelected(View view, String str) {
        if (view.getId() == R.id.callForwardingEditFromTime) {
            this.fromTimeField.setText(str);
            this.forwarding.setStartTime(str);
        } else if (view.getId() == R.id.callForwardingEditToTime) {
            this.toTimeField.setText(str);
            this.forwarding.setEndTime(str);
        }
        showSaveButton();
    }

    /**
     * The picker gets the chosen field's current text; a view other than the two time fields gets
     * an empty bundle.
     */
    private void showTimePicker(View view) {
        Bundle bundle = new Bundle();
        if (view.getId() == R.id.callForwardingEditFromTime) {
            bundle.putString("TIME_PICKER_FRAGMENT_TIME_EXTRA", this.fromTimeField.getText().toString());
        } else if (view.getId() == R.id.callForwardingEditToTime) {
            bundle.putString("TIME_PICKER_FRAGMENT_TIME_EXTRA", this.toTimeField.getText().toString());
        }
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        // The lambda captures the clicked view so onTimeSelected knows which end of the interval
        // to fill.
        timePickerFragment.setListener(time -> onTimeSelected(view, time));
        timePickerFragment.setArguments(bundle);
        timePickerFragment.show(this.fragmentManager, "TimePickerFragment");
    }

    private void onDateSelected(String dateString) {
        // The weekday picker reports the mask as a decimal string. It is parsed into the rule's
        // day mask and the weekday list derived from it, then the field shows the rule's own
        // description of those days; a non-numeric string makes parseInt throw.
        int parsedDays = Integer.parseInt(dateString);
        forwarding.setDayMask(parsedDays);
        forwarding.setDays(ForwardingRule.weekdaysFromMask(parsedDays));
        daysField.setText(forwarding.describeDays(this));
        showSaveButton();
    }

    private void showDatePicker(View view) {
        WeekdayPickerFragment weekdayPickerFragment = new WeekdayPickerFragment();
        weekdayPickerFragment.setListener(dateString -> onDateSelected(dateString));
        Bundle bundle = new Bundle();
        // The picker receives the rule's current mask as its starting value.
        bundle.putInt("DATE_PICKER_FRAGMENT_DATE_EXTRA", this.forwarding.getDayMask());
        weekdayPickerFragment.setArguments(bundle);
        weekdayPickerFragment.show(this.fragmentManager, "DatePickerFragment");
    }

    private void onSaveClick(View view) {
        save();
    }

    /**
     * Shows or hides the time row and sets the rule's time restriction; save() rereads the switch
     * in any case.
     */
    private void onTimeEnabledChanged(CompoundButton compoundButton, boolean isChecked) {
        setTimeVisible(isChecked);
        showSaveButton();
        this.forwarding.setTimeRestricted(isChecked);
    }

    /**
     * The days switch is bound to the rule's enabled flag: populateFields sets the switch from
     * isEnabled, and this listener writes it back.
     */
    private void onDaysEnabledChanged(CompoundButton compoundButton, boolean isChecked) {
        setDaysVisible(isChecked);
        showSaveButton();
        this.forwarding.setEnabled(isChecked);
    }

    /**
     * Checks run in order, and the first failure shows a message and returns before any value
     * below is copied into the rule.
     */
    private void save() {
        if (this.isNewItem && this.toNumberField.getText().toString().isEmpty() && this.forwardingRadio.isChecked()) {
            CallUtils.showMessage(this, getString(R.string.call_forwarding_empty_forward_number_error));
            return;
        }
        // A time-restricted rule may not have the same text in its start and end fields.
        if (this.forwarding.isTimeRestricted() && this.fromTimeField.getText().toString().equals(this.toTimeField.getText().toString())) {
            CallUtils.showMessage(this, getString(R.string.call_forwarding_equals_time_interval_error));
            return;
        }
        // The timer row is visible only for unanswered rules. Its text must parse to a positive
        // integer, so empty, "0" or "-5" are rejected; non-digit text or a value beyond int range
        // makes parseInt throw.
        if (this.timerParentLayout.getVisibility() == View.VISIBLE) {
            String timerText = this.timerField.getText().toString();
            if (TextUtils.isEmpty(timerText) || Integer.parseInt(timerText) <= 0) {
                CallUtils.showMessage(this, getString(R.string.call_forwarding_unanswered_timer_error));
                return;
            }
        }
        // Otherwise a destination is required, unless voice mail is chosen, a contact was picked,
        // or the rule is a notify rule.
        if (this.forwarding.getForwardType() != ForwardingRule.ForwardType.VOICE_MAIL_CALL_FORWARDING && !this.toNumberResolved && this.toNumberField.getText().toString().isEmpty() && !this.forwarding.isNotify()) {
            CallUtils.showMessage(this, getString(R.string.call_forwarding_forward_field_error));
            return;
        }
        // An empty from field stores ".*", which populateFields turns back into an empty field. A
        // resolved contact keeps the number the picker stored, and typed text is stored as typed.
        if (this.fromNumberField.getText().toString().equals("")) {
            this.forwarding.setNumberPattern(".*");
        } else if (!this.fromNumberResolved) {
            this.forwarding.setNumberPattern(this.fromNumberField.getText().toString());
        }
        // A resolved destination already holds the contact number in the description, so only
        // typed text is copied.
        if (this.forwarding.getForwardType() != ForwardingRule.ForwardType.VOICE_MAIL_CALL_FORWARDING && !this.toNumberResolved) {
            this.forwarding.setDescription(this.toNumberField.getText().toString());
        }
        // Switch and time field values are copied here so the stored rule matches what the screen
        // shows.
        this.forwarding.setTimeRestricted(this.timeEnabledSwitch.isChecked());
        this.forwarding.setEnabled(this.daysEnabledSwitch.isChecked());
        this.forwarding.setStartTime(this.fromTimeField.getText().toString());
        this.forwarding.setEndTime(this.toTimeField.getText().toString());
        ForwardingRule forwardingRule = this.forwarding;
        forwardingRule.setDayMask(forwardingRule.getDayMask());
        if (this.timerParentLayout.getVisibility() == View.VISIBLE) {
            this.forwarding.setRingCount(Integer.parseInt(this.timerField.getText().toString()));
        }
        // With 102 the rule is stored only if something changed; otherwise the activity finishes
        // with RESULT_CANCELED. With 101 the rule is always stored at index 0 of the manager's
        // list for the item type. Any other code leaves the activity open with no result set.
        int code = this.requestCode;
        if (code == 102) {
            if (this.changed) {
                this.forwardingRepository.getForwardingsByCode(this.itemType).add(0, this.forwarding);
                setResult(RESULT_OK);
                finish();
                return;
            } else {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        if (code == 101) {
            this.forwardingRepository.getForwardingsByCode(this.itemType).add(0, this.forwarding);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden row takes no space.
     */
    private void setDaysVisible(boolean visible) {
        if (visible) {
            this.daysParentLayout.setVisibility(View.VISIBLE);
        } else {
            this.daysParentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called by every edit path. The OK listener is set again on each call, replacing the previous
     * one, and the changed flag drives the 102 branch of save().
     */
    private void showSaveButton() {
        View saveLayout = findViewById(R.id.save_layout);
        saveLayout.setVisibility(View.VISIBLE);
        saveLayout.findViewById(R.id.btOk).setOnClickListener(v -> onSaveClick(v));

        this.changed = true;
    }

    private void setTimeVisible(boolean visible) {
        if (visible) {
            this.timeParentLayout.setVisibility(View.VISIBLE);
        } else {
            this.timeParentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the whole form from the rule on every onResume, including after returning from the
     * contact picker, whose result is delivered first and has already been written into the rule.
     */
    private void populateFields() {
        // Listeners are detached first for two reasons. The setText and setChecked calls below
        // then neither mark the form changed nor write display text back into the rule. Watchers
        // from an earlier resume also do not pile up.
        this.fromNumberField.removeTextChangedListener(this.fromWatcher);
        this.toNumberField.removeTextChangedListener(this.toWatcher);
        this.timerField.removeTextChangedListener(this.timerWatcher);
        this.timeEnabledSwitch.setOnCheckedChangeListener(null);
        this.daysEnabledSwitch.setOnCheckedChangeListener(null);
        // With no rule to edit, the screen closes.
        if (null == this.forwarding) {
            finish();
            return;
        }
        // Only unanswered rules show the ring count field.
        if (this.forwarding.getCondition() == ForwardingRule.ForwardCondition.UNANSWERED) {
            this.timerParentLayout.setVisibility(View.VISIBLE);
            this.timerField.setText(String.valueOf(this.forwarding.getRingCount()));
        } else {
            this.timerParentLayout.setVisibility(View.GONE);
        }
        // If a contact name is found for the stored number, it is shown in its place and the field
        // is flagged as resolved; otherwise the raw number is shown. An empty pattern leaves the
        // field as it was.
        if (this.forwarding.getNumberPattern().equals(".*")) {
            this.fromNumberField.setText("");
        } else if (!TextUtils.isEmpty(this.forwarding.getNumberPattern())) {
            String contactName = CallUtils.getContactName(this.forwarding.getNumberPattern(), getContentResolver());
            if (contactName == null) {
                this.fromNumberField.setText(this.forwarding.getNumberPattern());
            } else {
                this.fromNumberField.setText(contactName);
                this.fromNumberResolved = true;
            }
        }
        // Checking a radio button fires onForwardingTypeChanged, which also sets the destination
        // row's visibility. Because the type already matches, the save bar stays hidden.
        if (this.forwarding.getForwardType() == ForwardingRule.ForwardType.VOICE_MAIL_CALL_FORWARDING) {
            this.radioGroup.check(R.id.voiceMailRadioButton);
        } else {
            this.radioGroup.check(R.id.forwardingRadioButton);
            if (!TextUtils.isEmpty(this.forwarding.getDescription())) {
                String contactName = CallUtils.getContactName(this.forwarding.getDescription(), getContentResolver());
                if (contactName == null) {
                    this.toNumberField.setText(this.forwarding.getDescription());
                } else {
                    this.toNumberField.setText(contactName);
                    this.toNumberResolved = true;
                }
            } else {
                this.toNumberField.setText("");
            }
        }
        this.fromTimeField.setText(this.forwarding.getStartTime());
        this.toTimeField.setText(this.forwarding.getEndTime());
        this.daysField.setText(this.forwarding.describeDays(this));
        // The switches are set while their listeners are detached, so only visibility follows, not
        // the changed flag.
        this.timeEnabledSwitch.setChecked(this.forwarding.isTimeRestricted());
        setTimeVisible(this.timeEnabledSwitch.isChecked());
        this.daysEnabledSwitch.setChecked(this.forwarding.isEnabled());
        setDaysVisible(this.daysEnabledSwitch.isChecked());
        // Notify rules hide the type choice, the from number and the time and day titles, leaving
        // the destination as the field to edit.
        if (this.forwarding.isNotify()) {
            this.radioGroup.setVisibility(View.GONE);
            this.fromLayout.setVisibility(View.GONE);
            this.timeTitleLayout.setVisibility(View.GONE);
            this.daysTitleLayout.setVisibility(View.GONE);
            this.toNumberField.requestFocus();
            this.defaultSettingText.setText(R.string.call_forwarding_default_setting);
        }
        this.fromWatcher = new TextWatcher() {
            // Field length just before each edit, recorded in beforeTextChanged.
            int previousLength;

            // Deleting one character from a resolved contact name clears the whole field.
            @Override
            public void afterTextChanged(Editable editable) {
                // Example: a resolved name of 10 characters cut to 9 clears the field and the
                // flag. Typing an 11th character, or any edit while the field is unresolved, is
                // left alone.
                if (CallForwardingEditActivity.this.fromNumberField.getText().toString().length() != this.previousLength - 1 || !CallForwardingEditActivity.this.fromNumberResolved) {
                    return;
                }
                CallForwardingEditActivity.this.fromNumberField.setText("");
                CallForwardingEditActivity.this.fromNumberResolved = false;
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                this.previousLength = CallForwardingEditActivity.this.fromNumberField.getText().toString().length();
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // While the field shows a contact name, the rule keeps the picked number;
                // otherwise each keystroke becomes the number pattern at once.
                CallForwardingEditActivity.this.showSaveButton();
                if (!CallForwardingEditActivity.this.fromNumberResolved) {
                    CallForwardingEditActivity.this.forwarding.setNumberPattern(charSequence.toString());
                }
            }
        };
        this.toWatcher = new TextWatcher() {
            int previousLength;

            // Deleting one character from a resolved contact name clears the whole field.
            @Override
            public void afterTextChanged(Editable editable) {
                if (CallForwardingEditActivity.this.toNumberField.getText().toString().length() != this.previousLength - 1 || !CallForwardingEditActivity.this.toNumberResolved) {
                    return;
                }
                CallForwardingEditActivity.this.toNumberField.setText("");
                CallForwardingEditActivity.this.toNumberResolved = false;
                // Clearing a resolved destination also switches a voice mail rule back to call
                // forwarding.
                if (CallForwardingEditActivity.this.forwarding.getForwardType() == ForwardingRule.ForwardType.VOICE_MAIL_CALL_FORWARDING) {
                    CallForwardingEditActivity.this.forwarding.setForwardType(ForwardingRule.ForwardType.CALL_FORWARDING);
                }
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                this.previousLength = CallForwardingEditActivity.this.toNumberField.getText().toString().length();
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                CallForwardingEditActivity.this.showSaveButton();
                if (!CallForwardingEditActivity.this.toNumberResolved) {
                    CallForwardingEditActivity.this.forwarding.setDescription(charSequence.toString());
                }
            }
        };
        this.timerWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty text is skipped so that clearing the field never parses "". The rule then
                // keeps its last ring count, and save() rejects the empty field.
                CallForwardingEditActivity.this.showSaveButton();
                if (!TextUtils.isEmpty(charSequence)) {
                    CallForwardingEditActivity.this.forwarding.setRingCount(Integer.parseInt(charSequence.toString()));
                }
            }
        };
        // Watchers are attached only after the fields are filled, so the initial text is not taken
        // as an edit.
        this.fromNumberField.addTextChangedListener(fromWatcher);
        this.toNumberField.addTextChangedListener(toWatcher);
        this.timerField.addTextChangedListener(timerWatcher);
        this.timeEnabledSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onTimeEnabledChanged(buttonView, isChecked));
        daysEnabledSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onDaysEnabledChanged(buttonView, isChecked));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.call_forwarding_edit_layout);
        new ToolbarController().setupToolbar(this, (Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // Throws if the toolbar setup leaves the activity without an action bar.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        this.defaultSettingText = (TextView) findViewById(R.id.callForwardingDefaultSettingText);
        this.fromNumberField = (EditText) findViewById(R.id.callForwardingEditFromNumber);
        this.toNumberField = (EditText) findViewById(R.id.callForwardingEditToNumber);
        this.fromTimeField = (EditText) findViewById(R.id.callForwardingEditFromTime);
        this.toTimeField = (EditText) findViewById(R.id.callForwardingEditToTime);
        this.daysField = (EditText) findViewById(R.id.callForwardingEditDaysEditText);
        this.timerField = (EditText) findViewById(R.id.callForwardingEditTimerEditText);
        this.timeEnabledSwitch = (SwitchCompat) findViewById(R.id.callForwardingEditTimeEnabledCheckbox);
        this.daysEnabledSwitch = (SwitchCompat) findViewById(R.id.callForwardingEditDaysEnabledCheckbox);
        this.timeParentLayout = (LinearLayout) findViewById(R.id.callForwardingEditTimeParentView);
        this.daysParentLayout = (FrameLayout) findViewById(R.id.callForwardingEditDaysParentView);
        this.timerParentLayout = (FrameLayout) findViewById(R.id.callForwardingEditTimerParentView);
        View fromContactPicker = (ImageButton) findViewById(R.id.callForwardingEditFromNumberContactPicker);
        View toContactPicker = (ImageButton) findViewById(R.id.callForwardingEditToNumberContactPicker);
        this.fromLayout = (RelativeLayout) findViewById(R.id.callForwardingEditFromLayout);
        this.toLayout = (LinearLayout) findViewById(R.id.callForwardingEditToLayout);
        this.timeTitleLayout = (RelativeLayout) findViewById(R.id.callForwardingEditTimeTitleLayout);
        this.daysTitleLayout = (RelativeLayout) findViewById(R.id.callForwardingEditDaysTitleLayout);
        this.voiceMailRadio = (RadioButton) findViewById(R.id.voiceMailRadioButton);
        this.forwardingRadio = (RadioButton) findViewById(R.id.forwardingRadioButton);
        this.radioGroup = (RadioGroup) findViewById(R.id.forwardingRadioGroup);
        this.fragmentManager = getSupportFragmentManager();
        // Each extra is read only when present; requestCode and itemType otherwise stay 0.
        if (getIntent() != null && getIntent().hasExtra("CALL_FORWARDING_REQUEST_CODE_EXTRA")) {
            this.requestCode = getIntent().getIntExtra("CALL_FORWARDING_REQUEST_CODE_EXTRA", 0);
        }
        if (getIntent() != null && getIntent().hasExtra("CALL_FORWARDING_EDIT_ITEM_TYPE_EXTRA")) {
            this.itemType = getIntent().getIntExtra("CALL_FORWARDING_EDIT_ITEM_TYPE_EXTRA", 0);
        }
        if (getIntent() != null && getIntent().hasExtra("CALL_FORWARDING_EDIT_ITEM_EXTRA")) {
            this.forwarding = (ForwardingRule) getIntent().getSerializableExtra("CALL_FORWARDING_EDIT_ITEM_EXTRA");
        } else {
            // Without a rule in the intent, a default one is built. Its condition comes from the
            // item type, its ring count is 30 for unanswered and 0 otherwise, and its slot is 100
            // when no rule of that condition exists, or else the first existing rule's slot. For
            // example, an unanswered item with no existing rules gets ring count 30 and slot 100.
            ForwardingRule.ForwardCondition condition = ForwardingRule.ForwardCondition.fromCode(this.itemType);
            ForwardingRule.ForwardCondition forwardCondition = ForwardingRule.ForwardCondition.UNANSWERED;
            int ringCount = condition == forwardCondition ? 30 : 0;

            ArrayList forwardingsByType = this.forwardingRepository.getForwardingsByType(condition);
            this.forwarding = ForwardingRule.createDefault(condition, (forwardingsByType.isEmpty()) ? 100 : ((ForwardingRule) forwardingsByType.get(0)).getSlot(), ringCount, ForwardingRule.ForwardType.CALL_FORWARDING);
            this.isNewItem = true;
        }
        // On success the radio is checked again: voice mail stays checked only if the rule is
        // voice mail and the account offers it, otherwise the radio group is also hidden. Checking
        // forwarding for a voice mail rule runs onForwardingTypeChanged, which switches the rule's
        // type and shows the save bar.
        this.rtuAccountManager.loadAccount(new RtuAccountManager.RtuAccountListener() {
            @Override
            public void onError(Exception exc) {
                CallForwardingEditActivity.this.loaded = false;
            }

            @Override
            public void onSuccess(RtuAccount rtuAccount) {
                CallForwardingEditActivity.this.loaded = rtuAccount.hasVoiceMailForwarding();
                if (CallForwardingEditActivity.this.forwarding == null || CallForwardingEditActivity.this.forwarding.getForwardType() != ForwardingRule.ForwardType.VOICE_MAIL_CALL_FORWARDING || !CallForwardingEditActivity.this.loaded) {
                    CallForwardingEditActivity.this.radioGroup.check(R.id.forwardingRadioButton);
                } else {
                    CallForwardingEditActivity.this.radioGroup.check(R.id.voiceMailRadioButton);
                }
                if (CallForwardingEditActivity.this.loaded) {
                    return;
                }
                CallForwardingEditActivity.this.radioGroup.setVisibility(View.GONE);
            }
        });
        // Attached before onResume, so the radio checks made in populateFields go through
        // onForwardingTypeChanged.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onForwardingTypeChanged(group, checkedId));

        fromContactPicker.setOnClickListener(
                (View view) -> {
                    onFromContactPick(view);
                });
        toContactPicker.setOnClickListener(
                (View view) -> {
                    onToContactPick(view);
                });
        // One listener serves both time fields; showTimePicker tells them apart by view id.
        View.OnClickListener onClickListener = (View view) -> {
            showTimePicker(view);
        };
        fromTimeField.setOnClickListener(onClickListener);
        toTimeField.setOnClickListener(onClickListener);
        daysField.setOnClickListener(v -> showDatePicker(v));
        // With request code 101 the save bar shows at once, so the rule can be saved without any
        // edit.
        if (this.requestCode == 101) {
            showSaveButton();
        }
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        // Back cancels without saving any edits.
        if (i == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onKeyUp(i, keyEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow cancels like back; returning false leaves other menu items
        // unhandled.
        if (menuItem.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The form is refilled from the rule each time the screen comes back to the foreground.
        populateFields();
    }
}
