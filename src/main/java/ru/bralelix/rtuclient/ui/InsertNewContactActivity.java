/*
 * Lets the user create a contact (ACTION_INSERT, optionally prefilled from the standard Contacts
 * insert extras) or edit one loaded from the intent's data URI (ACTION_VIEW). A photo picked from
 * the gallery or taken with the camera always goes through Crop, and the resulting bitmap is kept
 * in photo until save. Saving validates the fields, writes through ContactOperations and purges
 * cached names, and for edits photos, for every number gathered in usedNumbers. The support action
 * mode started at the end of onCreate carries the OK and cancel items, and ending it in any way
 * finishes the activity.
 */
package ru.bralelix.rtuclient.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.soundcloud.android.crop.Crop;

import app.imageloader.CallUtils;
import app.imageloader.Logger2;
import app.model.ClientContact;
import app.model.ContactOperations;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.ui.widgets.NumbersEditorLayout;

import ui.ToolbarController;

public class InsertNewContactActivity extends AppCompatActivity implements ActionMode.Callback {

    /**
     * Numbers whose cached data must be purged on save or delete; filled in onCreate with the
     * loaded or prefilled numbers, extended with the entered ones on save, then emptied.
     */
    final private HashSet<String> usedNumbers = new HashSet<String>();
    private InsertNewContactActivity selfRef;

    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private NumbersEditorLayout numbersEditor;
    private ImageView photoView;
    private ImageView tintOverlay;
    private EditText companyEdit;
    private EditText heldPostEdit;
    private ClientContact contact;

    private Bitmap photo;
    private Uri capturedImageUri;

    private static final int CAMERA = 1001;
    private static final int PHOTOLIBRARY = 1002;

    /**
     * Item 0 opens the gallery and item 1 the camera; any other index removes the photo, which the
     * delete item of select_photo_items_with_delete leads to.
     */
    final private DialogInterface.OnClickListener photoChoiceListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                // photo library
                Intent pictureActionIntent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                InsertNewContactActivity.this.startActivityForResult(pictureActionIntent, PHOTOLIBRARY);
            } else if (which == 1) {
                // take photo (camera)
                Intent pictureActionIntent2 = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes into a file named tmp_avatar_<millis>.jpg at the external
                // storage root, shared through FileProvider under the authority
                // "<package>.provider"; the same URI is later the crop input.
                capturedImageUri = FileProvider.getUriForFile(selfRef,getApplicationContext().getPackageName() + ".provider",new File(Environment
                        .getExternalStorageDirectory(), "tmp_avatar_"
                        + System.currentTimeMillis() + ".jpg"));

                pictureActionIntent2.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                try {
                    pictureActionIntent2.putExtra("return-data", true);

                    startActivityForResult(pictureActionIntent2, CAMERA);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                photo = null;
                photoView.setImageResource(R.color.grayed_text_color);
                tintOverlay.setBackground(null);
                tintOverlay.setImageResource(R.drawable.ic_camera_dark);
            }
            dialog.dismiss();
        }
    };

    /**
     * Reads capturedImageUri's path part as a file path and deletes that file if it exists;
     * capturedImageUri must be non-null.
     */
    private void deleteCapturedFile() {
        File file = new File(capturedImageUri.getPath());
        if (file.exists()) {
            file.delete();
        }
    }

    private void startCrop() {
        Uri in = capturedImageUri;
        Uri out = Uri.fromFile(new File(getCacheDir(), "cropped"));
        // The output always goes to the same cache file "cropped", so each crop overwrites the
        // previous one; the result is square and at most 128 by 128.
        Crop.of(in, out).withAspect(1, 1).withMaxSize(128, 128).asSquare().start(this);
    }

    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing, so a cancelled crop also leaves the captured
        // file in place.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == CAMERA) { // This is for Camera call

            startCrop();

        } else if (requestCode == PHOTOLIBRARY) { // This is for Photo Library call
            // Gallery results replace capturedImageUri with the picked URI, which then becomes the
            // crop input.
            capturedImageUri = data.getData();
            startCrop();

        } else if (requestCode == Crop.REQUEST_CROP) {
            // This is for cropping functionality
            System.gc();
            // The shown image and photo are updated only when the crop result carries extras; if
            // reading the bitmap fails, photo becomes null while the view still shows the cropped
            // URI.
            if (data.getExtras() != null) {
                photoView.setImageURI(Crop.getOutput(data));
                tintOverlay.setBackgroundResource(R.color.general_transparent_color);
                tintOverlay.setImageResource(R.drawable.ic_camera_light);
                try {
                    photo = MediaStore.Images.Media
                            .getBitmap(getContentResolver(), Crop.getOutput(data));
                } catch (IOException e) {
                    Logger2.error("can't get bitmap ",e);
                    photo = null;
                }
            }
            // Runs after every successful crop result, even when no extras came back.
            deleteCapturedFile();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.call_forwarding_list_context_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false leaves the menu as onCreateActionMode built it.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();
        // When saving fails the action mode stays open so the user can correct the input.
        if (itemId == R.id.menu_ok) {
            if (saveContact()) {
                mode.finish();
            }
            return true;
        } else if (itemId == R.id.menu_cancel) {
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        Logger2.logTagged("actionMode", "onDestroyActionMode");
        // Whether it ends after OK, after cancel or because the system closed it, ending the
        // action mode closes this screen.
        finish();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.ivPhoto) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.contacts_photo);
            // The delete entry is offered only when a photo is set.
            if (photo == null) {
                builder.setItems(R.array.select_photo_items, photoChoiceListener);
            } else {
                builder.setItems(R.array.select_photo_items_with_delete, photoChoiceListener);
            }
            builder.create().show();
        } else if (v.getId() == R.id.btDelete) {
            // btDelete is visible only for ACTION_VIEW, where contact was loaded in onCreate.
            ContactOperations.deleteRawContact(this, contact.rawId);
            ContactOperations.removeNamesFor(usedNumbers);
            usedNumbers.clear();
            Intent i = new Intent();
            i.putExtra("flag", "deleted");
            setResult(RESULT_OK, i);
            finish();
        } else if (v.getId() == R.id.bt_save) {
            if (saveContact()) {
                finish();
            }
        }
    }

    /**
     * Returns false when validation or contact creation fails; the caller then keeps the screen
     * open.
     */
    private boolean saveContact() {
        String fName = firstNameEdit.getText().toString();
        String lName = lastNameEdit.getText().toString();
        String compName = companyEdit.getText().toString();
        String heldPost = heldPostEdit.getText().toString();
        String number = numbersEditor.getMainNumber();
        // If the main number is empty but the first additional one is not, that number is promoted
        // to main and the first non-empty field from index 1 of getAllViews() on is blanked.
        // Example: main "" with additional ["123","456"] gives main "123", and the first non-empty
        // field at index 1 or later is cleared.
        if (number.equals("") && numbersEditor.getAdditionalNumbers().size()!=0 && ! numbersEditor.getAdditionalNumbers().get(0).equals("")) {
            numbersEditor.setMainNumber(numbersEditor.getAdditionalNumbers().get(0));
            number = numbersEditor.getAdditionalNumbers().get(0);
            List<EditText> views = numbersEditor.getAllViews();
            for (int i=1; i<views.size(); i++) {
                if (! views.get(i).getText().toString().equals("")) {
                    views.get(i).setText("");
                    break;
                }
            }
        }

        // Returns null when valid, otherwise the message to show.
        String error = validateInput();

        if (error != null) {
            CallUtils.showError(this, error);
            return false;
        } else if (getIntent().getAction().equals(Intent.ACTION_INSERT)) {

            ClientContact newContact = new ClientContact(fName, lName, number, photo, "",
                    compName, heldPost, numbersEditor.getAdditionalNumbers());
            Logger2.debug("save contact: " + newContact.toString());

            Uri insertLink = ContactOperations.createContact(this, newContact, false);

            if (insertLink == null) {
                Toast.makeText(this, R.string.error_during_contact_creation,
                        Toast.LENGTH_LONG).show();
                return false;
            } else {
                // usedNumbers already holds the prefilled number from onCreate, so it is purged
                // together with the saved numbers.
                usedNumbers.add(number);
                usedNumbers.addAll(numbersEditor.getAdditionalNumbers());
                ContactOperations.removeNamesFor(usedNumbers);
                usedNumbers.clear();

                // Opens the new contact's detail screen; saveContact still returns true, so the
                // caller then finishes this one.
                Intent i = new Intent(this, ContactDetailActivity.class)
                        .setData(insertLink);
                startActivity(i);
            }
        } else if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            // Old values are captured before setDetails overwrites them, for the purge checks
            // below.
            final String oldNumber = contact.phoneNumber;
            final String oldLName = contact.lastName;
            final String oldFName = contact.firstName;

            contact.setDetails(fName, lName, number, photo, "",
                    compName, heldPost, numbersEditor.getAdditionalNumbers());
            contact.syncMark = 1002;

            ContactOperations.updateContact(this, contact);

            // usedNumbers still holds the numbers loaded in onCreate, so both previous and current
            // numbers lose cached names and photos.
            usedNumbers.add(number);
            usedNumbers.addAll(numbersEditor.getAdditionalNumbers());
            ContactOperations.removeNamesFor(usedNumbers);
            ContactOperations.removePhotosFor(usedNumbers);
            usedNumbers.clear();

            // Photo variants are purged for the old and new main number only when the main number
            // changed.
            if (oldNumber != null && number != null && !oldNumber.equals(number)) {
                ContactOperations.removePhotoVariantsFor(oldNumber);
                ContactOperations.removePhotoVariantsFor(number);
            }
            // The name fields were filled crossed in onCreate (first-name field from lastName), so
            // the comparison crosses the same way; any name change purges name variants for the
            // old and new main number.
            if (!fName.equals(oldLName) || !lName.equals(oldFName)) {
                ContactOperations.removeNameVariants(oldNumber);
                ContactOperations.removeNameVariants(number);
            }
        }

        // Reached for both actions once validation passes and, for an insert, a URI was returned.
        ContactOperations.refreshContacts();

        // Both insert and edit report the flag "edited" to the caller.
        Intent i = new Intent();
        i.putExtra("flag", "edited");
        setResult(RESULT_OK, i);
        return true;
    }

    private String validateInput() {
        // A main number is required; then at least one of first name, last name or company must be
        // non-empty, and the position field does not count.
        if (TextUtils.isEmpty(numbersEditor.getMainNumber())) {
            return getString(R.string.empty_phone_number_error_string);
        }
        else if (!TextUtils.isEmpty(numbersEditor.getMainNumber())
                && TextUtils.isEmpty(firstNameEdit.getText().toString())
                && TextUtils.isEmpty(lastNameEdit.getText().toString())
                && TextUtils.isEmpty(companyEdit.getText().toString())) {
            return getString(R.string.empty_name_or_company_error_string);
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_contact);

        new ToolbarController().setupToolbar(this, (Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        firstNameEdit = (EditText) findViewById(R.id.edFirstName);
        lastNameEdit = (EditText) findViewById(R.id.edLastName);
        numbersEditor = (NumbersEditorLayout) findViewById(R.id.neNumbers);
        photoView = (ImageView) findViewById(R.id.ivPhoto);
        tintOverlay = (ImageView) findViewById(R.id.tint_overlay);

        companyEdit = (EditText) findViewById(R.id.edCompany);
        heldPostEdit = (EditText) findViewById(R.id.edHeldPost);

        selfRef = this;
        View btDelete = findViewById(R.id.btDelete);

        photo = null;

        // A photo restored after recreation can be replaced below when an edited contact has its
        // own photo.
        if (savedInstanceState != null) {
            photo = savedInstanceState.getParcelable("EXTRA_CURRENT_IMAGE");
            if (photo != null) {
                photoView.setImageBitmap(photo);
                tintOverlay.setBackgroundResource(R.color.general_transparent_color);
                tintOverlay.setImageResource(R.drawable.ic_camera_light);
            }
        }

        final Account[] accounts = AccountManager
                .get(this).getAccountsByType(getString(R.string.account_type));
        if (accounts.length == 0) {
            Toast.makeText(this, getString(R.string.account_not_found), Toast.LENGTH_LONG).show();
            finish();
        }
        // Later branches call getAction().equals without a null check, which is valid only because
        // of this early return.
        if (getIntent().getAction() == null){
            finish();
            return;
        }

        if (getIntent().getAction().equals(Intent.ACTION_INSERT)) {
            if (getIntent().getExtras() != null) {
                String name = getIntent().getStringExtra(ContactsContract.Intents.Insert.NAME);
                String number = getIntent().getStringExtra(ContactsContract.Intents.Insert.PHONE);
                if (name != null) {
                    firstNameEdit.setText(name);
                }
                if (number != null) {
                    numbersEditor.setMainNumber(number);
                    // The prefilled number is recorded so its cached name is purged once the
                    // contact is saved.
                    usedNumbers.add(number);
                }
            }
            btDelete.setVisibility(View.GONE);
            //---------- Or existing contact detail for editing ----------------------
        } else if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            contact = ContactOperations.loadContactByUri(this, getIntent().getData());
            // The first-name field is filled from lastName and the last-name field from firstName.
            firstNameEdit.setText(contact.lastName);
            lastNameEdit.setText(contact.firstName);
            numbersEditor.setMainNumber(contact.phoneNumber);
            numbersEditor.setAdditionalNumber(contact.additionalNumbers);
            companyEdit.setText(contact.company);
            heldPostEdit.setText(contact.heldPost);
            // Prefers contact.photo and falls back to originalPhoto.
            if (contact.photo != null) {
                photo = contact.photo;
                photoView.setImageBitmap(contact.photo);
                tintOverlay.setBackgroundResource(R.color.general_transparent_color);
                tintOverlay.setImageResource(R.drawable.ic_camera_light);
            } else if (contact.originalPhoto != null) {
                photo = contact.originalPhoto;
                photoView.setImageBitmap(contact.originalPhoto);
                tintOverlay.setBackgroundResource(R.color.general_transparent_color);
                tintOverlay.setImageResource(R.drawable.ic_camera_light);
            }

            btDelete.setVisibility(View.VISIBLE);

            usedNumbers.add(contact.phoneNumber);
            usedNumbers.addAll(contact.additionalNumbers);
        }

        // This activity is the action mode callback; ending the mode finishes the activity.
        startSupportActionMode(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Home closes the screen; every item is reported as handled.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring capturedImageUri lets a camera result delivered after recreation find the file
        // the camera wrote.
        if (savedInstanceState.containsKey("EXTRA_CAPTURED_IMAGE_URI")) {
            String imageUri = savedInstanceState.getString("EXTRA_CAPTURED_IMAGE_URI");
            if (imageUri != null) {
                capturedImageUri = Uri.parse(imageUri);
                if (savedInstanceState.getBoolean("EXTRA_IS_CROP_DIALOG_WAS_SHOWN")) {
                    startCrop();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (photo != null) {
            outState.putParcelable("EXTRA_CURRENT_IMAGE", photo);
        }

        if (capturedImageUri != null) {
            outState.putString("EXTRA_CAPTURED_IMAGE_URI", capturedImageUri.toString());
        }
        // This flag is written as false on every save.
        outState.putBoolean("EXTRA_IS_CROP_DIALOG_WAS_SHOWN", false);
        super.onSaveInstanceState(outState);
    }
}
