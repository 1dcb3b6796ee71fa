/*
 * Screen of contact filter switches. onCreate finds the five switches and wires two buttons:
 * "enable all" turns on the main office, region office and freelancer switches, and "apply" closes
 * the screen. The switches are looked up once in onCreate and must not be touched before it runs.
 */
package ru.bralelix.rtuclient.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import app.contactdetail.BaseActivity;
import ru.alloincognito.phone.R;

public class ContactsFilterActivity extends BaseActivity {
    private SwitchCompat allContactsSwitch;
    private SwitchCompat freelancersSwitch;
    private SwitchCompat mainOfficeSwitch;
    private SwitchCompat phoneContactsSwitch;
    private SwitchCompat regionOfficeSwitch;

    private void close() {
        finish();
    }

    /**
     * Sets only these three switches; the all-contacts and phone-contacts switches keep their
     * state.
     */
    private void checkAllSwitches() {
        this.mainOfficeSwitch.setChecked(true);
        this.regionOfficeSwitch.setChecked(true);
        this.freelancersSwitch.setChecked(true);
    }

    /**
     * The clicked view is ignored; the handler only closes the screen.
     */
    private void onApplyClicked(View view) {
        close();
    }

    private void onEnableAllClicked(View view) {
        checkAllSwitches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_filter);
        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ContactsFilterActivity.this.onApplyClicked(view);
            }
        });
        // The fields stay null until these lookups run, so checkAllSwitches works only after
        // onCreate.
        this.allContactsSwitch = (SwitchCompat) findViewById(R.id.all_contacts);
        this.phoneContactsSwitch = (SwitchCompat) findViewById(R.id.phone_contacts);
        this.mainOfficeSwitch = (SwitchCompat) findViewById(R.id.main_office);
        this.regionOfficeSwitch = (SwitchCompat) findViewById(R.id.region_office);
        this.freelancersSwitch = (SwitchCompat) findViewById(R.id.freelancers);
        findViewById(R.id.enable_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ContactsFilterActivity.this.onEnableAllClicked(view);
            }
        });
    }
}
