/*
 * Lets the user pick a phone number from the device contacts and returns it to the calling
 * activity as a result. onCreate puts the hosted ContactsSelectorFragment into picker mode, so a
 * tapped contact comes back here through onContactPicked. That method reads the contact's display
 * name and lookup key, then collects every non-empty phone number stored under that key. One
 * number is returned at once; several open a chooser dialog whose click goes through
 * onNumberChosen to returnContact. A contact with no number cancels the activity with an error
 * message extra instead.
 */
package ru.bralelix.rtuclient.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Objects;

import ru.alloincognito.phone.R;
import ui.ToolbarController;
import app.imageloader.CallUtils;

public class ContactPickerActivity extends AppCompatActivity {
    /**
     * Request code copied from the starting intent and echoed back in every successful result;
     * stays -1 when the intent carries none.
     */
    private int requestCode = -1;

    private void onNumberChosen(String name, ArrayList<String> numbers, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // `which` is the index of the clicked dialog item, and the items were built from `numbers`
        // in the same order, so it selects the matching number.
        returnContact(name, numbers.get(which));
    }

    private void returnContact(String name, String number) {
        Intent intent = new Intent();
        intent.putExtra("CONTACT_NAME_EXTRA", name);
        intent.putExtra("CONTACT_NUMBER_EXTRA", number);
        // The result carries the name, the number and the caller's request code, so the caller can
        // tell which request this answers.
        intent.putExtra("CHOOSE_CONTACT_REQUEST_CODE_EXTRA", this.requestCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showNumberChooser(final String name, final ArrayList<String> numbers) {
        // The list is converted to an array because the dialog takes a CharSequence array;
        // cancelling the dialog leaves the activity open without setting a result.
        new AlertDialog.Builder(this).setCancelable(true).setTitle(name).setItems((CharSequence[]) numbers.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                ContactPickerActivity.this.onNumberChosen(name, numbers, dialogInterface, which);
            }
        }).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_picker_layout);
        ToolbarController toolbarController = new ToolbarController();
        toolbarController.setupToolbar(this, (Toolbar) findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        // Throws at once if the layout's toolbar did not become the support action bar, rather
        // than failing later on the title calls.
        Objects.requireNonNull(supportActionBar);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        if (intent != null) {
            String stringExtra = getIntent().getStringExtra("CONTACT_PICKER_HEADER");
            // A missing or empty header extra falls back to the default header string.
            if (stringExtra == null || stringExtra.isEmpty()) {
                stringExtra = getString(R.string.contact_picker_header);
            }
            getSupportActionBar().setTitle(stringExtra);
            this.requestCode = intent.getIntExtra("CHOOSE_CONTACT_REQUEST_CODE_EXTRA", -1);
        }
        ((ContactsSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.contactsPickerFragment)).setPickerMode(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any item other than this id goes to the superclass; this one closes the picker without a
        // result.
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    public void onContactPicked(Uri uri) {
        ArrayList<String> numbers = new ArrayList<>();
        // Only the first row of the contact query is read, as display name in column 0 and lookup
        // key in column 1.
        Cursor contactCursor = getContentResolver().query(uri, new String[]{"display_name", "lookup"}, null, null, null);
        String name;
        String lookupKey;
        if (contactCursor != null) {
            try {
                if (contactCursor.moveToNext()) {
                    name = contactCursor.getString(0);
                    lookupKey = contactCursor.getString(1);
                } else {
                    // Empty strings stand in when the contact row is missing, so the phone query
                    // below always gets non-null values.
                    name = "";
                    lookupKey = "";
                }
            } catch (Throwable th) {
                CallUtils.closeQuietly(contactCursor);
                throw th;
            }
        } else {
            name = "";
            lookupKey = "";
        }
        CallUtils.closeQuietly(contactCursor);
        // Phone rows are matched by the contact's lookup key, and only the number column is
        // fetched.
        Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"data1"}, "lookup = ?", new String[]{lookupKey}, null);
        try {
            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                do {
                    String number = phoneCursor.getString(0);
                    // Null or empty numbers are skipped, so a contact whose phone rows are all
                    // blank counts as having no number.
                    if (!TextUtils.isEmpty(number)) {
                        numbers.add(number);
                    }
                } while (phoneCursor.moveToNext());
            }
            if (numbers.isEmpty()) {
                Intent intent = new Intent();
                intent.putExtra("CONTACT_PICKER_ERROR_MESSAGE_EXTRA", "Contact has no number. Please select another one.");
                // Cancelled with a message extra, so the caller can show the reason; the finally
                // block still closes the phone cursor before the return.
                setResult(RESULT_CANCELED, intent);
                finish();
                return;
            }
        } finally {
            CallUtils.closeQuietly(phoneCursor);
        }
        if (numbers.size() == 1) {
            returnContact(name, numbers.get(0));
        } else {
            showNumberChooser(name, numbers);
        }
    }
}
