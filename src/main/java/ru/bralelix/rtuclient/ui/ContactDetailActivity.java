/*
 * Hosts a single ContactDetailFragment built from the launching intent's data URI and closes on
 * the toolbar's home button.
 */
package ru.bralelix.rtuclient.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.contactdetail.ContactDetailFragment;
import ru.alloincognito.phone.R;

/**
 * Shows one contact (the intent data is its contact URI) in ContactDetailFragment, which sets
 * its own toolbar.
 */
public class ContactDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_detail_activity);
        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, which keeps its state instead of being replaced by a new instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contact_detail_container, ContactDetailFragment.newInstance(getIntent().getData()))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item just finishes, returning to whatever activity lies below in the task.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
