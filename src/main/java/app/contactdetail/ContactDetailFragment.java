/*
 * Shows one contact's details, including name, favorite state, phone numbers, company and an
 * online/offline status dot, and lets the user edit, delete, star or set a ringtone for it.
 * setContactUri starts cursor loaders, and onLoadFinished passes every result to
 * handleQueryResult. That method fills the adapter and builds two shared maps: contactsById holds
 * the raw contacts of this app's account that have a phone row, and presenceMap holds the numbers
 * whose presence is tracked. contactsById decides whether edit, delete and ringtone are offered
 * and which raw contacts those actions touch. presenceMap is polled every 30 seconds through
 * delayHandler, and replies arrive in onPresenceChanged. The lifecycle order matters: onCreate
 * builds the adapter and photo loader, onCreateView binds the views, and onActivityCreated sets
 * the URI that starts loading.
 */
package app.contactdetail;

import app.account2.ImLoginResolver;
import app.account2.RtuAccountManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.imageloader.CallUtils;
import app.imageloader.ImageLoader;
import app.imageloader.Logger2;
import app.model.ClientContact;
import app.model.ContactOperations;
import app.model.RtuAccount;

import chat.ContactDetailAdapter;

import app.callforward.ActivityResultListener;
import app.callforward.MusicPicker;

import events.EventBus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bralelix.rtu.im.core.Contact;

import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.CallManager;
import ru.bralelix.rtuclient.ui.PhoneActivity;

/**
 * This fragment displays contact detail.
 */
public class ContactDetailFragment extends Fragment implements
        LoaderManager.LoaderCallbacks, ActivityResultListener {

    /**
     * Log tag used only by the debug messages in loadContactPhoto.
     */
    private static final String TAG = "k1";

    // Loader IDs
    private static final int CONTACT_LOADER_ID = 1;
    /**
     * handleQueryResult switches on loader.getId(), so each id must be distinct. The phone loader
     * is started here in setContactUri and again after the raw-contact loader finishes.
     */
    private static final int CONTACT_PHONES_LOADER_ID = 3;
    private static final int CONTACT_POSTAL_ADDRESSES_LOADER_ID = 2;
    private static final int CONTACT_ORGANIZATION_LOADER_ID = 4;
    /**
     * Its rows fill contactsById, which the phone branch of handleQueryResult then uses to pick
     * the numbers that get presence tracking.
     */
    private static final int CONTACT_CONTACTS_LOADER_ID = 7;

    /**
     * Set to getActivity() in onActivityCreated. Nothing here reads it back.
     */
    public Context activity;
    /**
     * Null means no contact is shown. handleQueryResult drops every loader result while it is
     * null.
     */
    private Uri contactUri;
    /**
     * Taken from column 3 of the contact loader's cursor, which is Contacts.LOOKUP_KEY.
     */
    public String lookupKey;
    private TextView emptyView;
    private ImageView contactImage;
    public TextView contactName;

    private TextView favoriteAction;
    private Button deleteButton;
    private ListView detailsList;
    private View statusView;
    /**
     * Created in onCreate. The phone and organization branches of handleQueryResult replace its
     * rows, and observeContacts asks it to redraw.
     */
    private ContactDetailAdapter adapter;
    private boolean hasTwoPanes;
    /**
     * Read from the contact row's STARRED column, then flipped locally by toggleFavorite without
     * waiting for a reload.
     */
    private boolean starred;
    private MenuItem favoriteMenuItem;
    private MenuItem unfavoriteMenuItem;
    private MenuItem editMenuItem;
    private MenuItem deleteMenuItem;
    /**
     * Created in onCreate and exposed publicly. Nothing in this class posts to it.
     */
    public Handler handler;
    /**
     * Carries only the repeating presence poll. subscribePresence clears it first, so at most one
     * poll is pending at a time.
     */
    private Handler delayHandler;
    private ImageLoader photoLoader;
    private MenuItem ringtoneMenuItem;
    private MenuItem removeRingtoneMenuItem;
    /**
     * Snapshot of contactsById.values() taken before edit, delete, favorite or existence checks.
     * The dialog click handlers index it by the clicked position, which matches the order the
     * dialog names were built in.
     */
    private ArrayList<ContactEntry> selectedContacts;
    private final CallManager callManager;
    private final EventBus eventBus;
    private final ImLoginResolver imLoginResolver;
    private final RtuAccountManager rtuAccountManager;
    /**
     * Largest nonzero last-seen time reported while the status was offline.
     */
    private long lastSeen;
    /**
     * Raw contact id mapped to its ContactEntry. It holds only raw contacts of this app's account
     * type that have a phone row. An empty map hides edit, delete and the ringtone items in
     * onCreateOptionsMenu.
     */
    private Map contactsById = new HashMap<Long, ContactEntry>();
    /**
     * Passed to ContactOperations.removeNamesFor after each delete and then cleared.
     */
    private HashSet pendingIds = new HashSet<>();
    /**
     * Keys are phone numbers added by the phone loader with false, plus contact ids added by
     * onPresenceChanged. subscribePresence resolves every key. A single true value anywhere makes
     * the status show online.
     */
    private HashMap presenceMap = new HashMap<String, Boolean>();

    /**
     * Dependencies come from the app container when the object is built. The framework also uses
     * this no-argument constructor when it recreates the fragment, so the container must be ready
     * before any instance is made.
     */
    public ContactDetailFragment() {
        callManager = App.Companion.getDiContainer().getCallManager();
        eventBus = App.Companion.getDiContainer().getEventBus();
        imLoginResolver = App.Companion.getDiContainer().getImLoginResolver();
        rtuAccountManager = App.Companion.getDiContainer().getRtuAccountManager();
    }

    /**
     * Runs from onStart. It acts only when contactsById holds exactly one entry, so it has no
     * effect until the raw-contact loader has delivered. With zero or several entries nothing is
     * checked.
     */
    private void checkIfContactExists() {
        // This replaces the snapshot that toggleFavorite later iterates.
        selectedContacts = new ArrayList<>(contactsById.values());
        if (selectedContacts.size() == 1) {
            ContactEntry contactEntry = selectedContacts.get(0);
            // ContactEntry.lookupKey holds column 0 of DataQuery, which is Data._ID, so this
            // builds a URI for a single data row.
            Uri contactUri = Uri.parse("content://com.android.contacts/data/" + contactEntry.lookupKey);
            // When that row no longer loads, the screen closes and the phone screen opens.
            // finish() only schedules the activity's end, so the same activity can still start the
            // next one.
            if (ContactOperations.loadContactByUri(getActivity(), contactUri) == null) {
                getActivity().finish();
                Intent intent = new Intent(getActivity(), PhoneActivity.class);
                Logger2.info("startActivity(): ContactDetailFragment: checkIfContactExists() " + intent);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Returns null when getActivity() is null or the id is unknown. The data loaders all query the data
     * directory under contactUri, filtered by MIME type, except the one using DataQuery, which
     * filters in handleQueryResult.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Every CursorLoader needs a live Context, so the check comes before the switch.
        if (getActivity() == null)
            return null;
        Uri contactDataUri;
        switch (id) {
            case CONTACT_LOADER_ID:
                // Columns are read by index in ContactQuery.PROJECTION order: 1 display name, 2
                // starred, 3 lookup key.
                return new CursorLoader(getActivity(), contactUri, ContactQuery.PROJECTION, null, null, null);

            case CONTACT_POSTAL_ADDRESSES_LOADER_ID:
                // Each data loader appends the Contacts.Data directory to contactUri and selects
                // one MIME type through a literal selection string, with no selection arguments.
                contactDataUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
                return new CursorLoader(getActivity(), contactDataUri, PostalQuery.PROJECTION,
                        ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + "='"
                                + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'", null, null);

            case CONTACT_PHONES_LOADER_ID:
                contactDataUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
                return new CursorLoader(getActivity(), contactDataUri, PhoneQuery.PROJECTION,
                        ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'", null, null);

            case CONTACT_CONTACTS_LOADER_ID:
                contactDataUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
                // Because DataQuery.SELECTION is null, every data row of the contact arrives.
                // Account type, MIME type and SYNC1 are checked row by row in handleQueryResult.
                return new CursorLoader(getActivity(), contactDataUri, DataQuery.PROJECTION,
                        DataQuery.SELECTION, null, null);

            case CONTACT_ORGANIZATION_LOADER_ID:
                contactDataUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
                return new CursorLoader(getActivity(), contactDataUri, OrganizationQuery.PROJECTION,
                        ContactsContract.CommonDataKinds.Organization.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'", null, null);
        }
        // Any id without a case gets no loader.
        return null;
    }

    /**
     * This needs photoLoader from onCreate and contactImage and emptyView from onCreateView, which
     * is why onActivityCreated calls it. A non-null URI shows the photo and starts the loaders. A
     * null URI shows the empty view instead.
     */
    public void setContactUri(Uri contactUri) {
        this.contactUri = contactUri;

        if (contactUri != null) {
            // Passes the URI to photoLoader, whose downloadBitmap override turns it into a bitmap
            // through loadContactPhoto.
            photoLoader.display(contactUri, contactImage);
            contactImage.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (editMenuItem != null)
                editMenuItem.setVisible(true);
            // initLoader reuses a loader that already has this id. So calling this again after an
            // edit does not start new loaders, but it does hand over their latest results again.
            LoaderManager.getInstance(this).initLoader(CONTACT_LOADER_ID, null, this);
            LoaderManager.getInstance(this).initLoader(CONTACT_PHONES_LOADER_ID, null, this);
            LoaderManager.getInstance(this).initLoader(CONTACT_ORGANIZATION_LOADER_ID, null, this);
            LoaderManager.getInstance(this).initLoader(CONTACT_CONTACTS_LOADER_ID, null, this);

        } else {
            contactImage.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // The null check is needed because this can run before onCreateView has set contactName.
            if (contactName != null)
                contactName.setText("");

            if (editMenuItem != null)
                editMenuItem.setVisible(false);
        }
    }

    /**
     * Nothing to release. handleQueryResult copies what it needs out of each cursor into the
     * adapter and the maps, so no cursor reference is kept.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // By this point onCreate and onCreateView have run, so setContactUri finds its views and
        // photo loader.
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (savedInstanceState == null) {
            // First creation: take the contact URI from the fragment arguments.
            final Bundle args = getArguments();
            setContactUri(args != null
                    ? (Uri) args.getParcelable(ContactDetailFragment.ARG_CONTACT_URI) : null);
        } else {
            // Restore the contact URI from the saved state
            setContactUri((Uri) savedInstanceState.getParcelable(ContactDetailFragment.ARG_CONTACT_URI));
        }

    }

    /**
     * Handles the two request codes this fragment starts. For EDIT_RESULT, a "deleted" flag closes
     * the screen and an "edited" flag calls setContactUri again. Null data or any other flag does
     * nothing. For EDIT_RINGTONE, the picked URI is written to the contact and the menu title is
     * refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_RESULT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String flag = data.getStringExtra("flag");
                if (flag != null && flag.equals("deleted"))
                    getActivity().finish();
                else if (flag != null && flag.equals("edited")) {
                    setContactUri(contactUri);
                }
            }
        } else if (requestCode == EDIT_RINGTONE && resultCode == Activity.RESULT_OK) {
            Uri pickedUri = data.getData();
            // This writes the ringtone on the contact, so hasCustomRingtone sees it when
            // updateRingtoneMenu runs next.
            CallUtils.setCustomRingtone(getActivity(), pickedUri, contactUri);
            updateRingtoneMenu();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {

        // Requires the host activity to be an AppCompatActivity, because of the casts that install
        // the toolbar.
        View view = inflater.inflate(ru.alloincognito.phone.R.layout.contact_detail_fragment, container, false);

        Toolbar toolbar = view.findViewById(ru.alloincognito.phone.R.id.toolbar);
        // The toolbar title stays empty, and the name is shown in contactName instead.
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(ru.alloincognito.phone.R.drawable.ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        contactImage = (ImageView) view.findViewById(ru.alloincognito.phone.R.id.contact_image);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        contactName = (TextView) view.findViewById(ru.alloincognito.phone.R.id.contact_name);
        contactName.setVisibility(View.VISIBLE);

        // Bound views are kept in fields. updateFavoriteMenu and onCreateOptionsMenu use
        // favoriteAction and deleteButton without null checks, so this method must run before
        // them.
        this.detailsList = (ListView) view.findViewById(ru.alloincognito.phone.R.id.contact_details_list);
        // adapter must already exist, which means onCreate has to have run before this.
        detailsList.setAdapter(adapter);

        this.favoriteAction = (TextView) view.findViewById(ru.alloincognito.phone.R.id.favorite_action);
        // The on-screen favorite and delete controls call the same methods as the matching menu
        // items.
        this.favoriteAction.setOnClickListener(this::onFavoriteClick);

        this.deleteButton = (Button) view.findViewById(ru.alloincognito.phone.R.id.contact_del_button);
        this.deleteButton.setOnClickListener(this::onDeleteClick);

        // Shown or hidden by observeContacts and recolored by onPresenceChanged. That method is
        // registered below as the app-wide presence listener.
        this.statusView = view.findViewById(ru.alloincognito.phone.R.id.contact_status);

        ((App)requireContext().getApplicationContext()).getMessaging().setPresenceListener(this::onPresenceChanged);

        return view;
    }

    /**
     * The same key is used for the fragment arguments and for saved state, so onActivityCreated reads either one
     * the same way.
     */
    static final String ARG_CONTACT_URI = "com.example.android.contactslist.ui.EXTRA_CONTACT_URI";

    /**
     * Request codes matched in onActivityResult. EDIT_RESULT is used by the single-entry edit
     * path, and EDIT_RINGTONE by the music picker.
     */
    private static final int EDIT_RESULT = 101;
    private static final int EDIT_RINGTONE = 102;

    /**
     * The URI goes into the arguments under ARG_CONTACT_URI, where onActivityCreated reads it on
     * first creation.
     */
    public static ContactDetailFragment newInstance(Uri contactUri) {
        final ContactDetailFragment detailFragment = new ContactDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(ContactDetailFragment.ARG_CONTACT_URI, contactUri);
        detailFragment.setArguments(arguments);
        return detailFragment;
    }

    /**
     * Only request type 3074 is handled. It re-runs observeContacts, which reloads the account
     * and, if the account has IM, shows the status and subscribes to presence again. Other types
     * are ignored.
     */
    @Override
    public void onActivityResult2(int requestType, Intent data) {
        switch (requestType) {
            case 3074: {
                observeContacts();
                break;
            }
        }
    }

    private void updateRingtoneMenu() {
        // removeRingtoneMenuItem is assigned in onCreateOptionsMenu together with ringtoneMenuItem, so checking
        // only one of them is enough here.
        if (ringtoneMenuItem != null) {
            // hasCustomRingtone runs a provider query on each call, so this method touches the
            // database every time it runs.
            if (hasCustomRingtone()) {
                ringtoneMenuItem.setTitle(ru.alloincognito.phone.R.string.menu_change_ringtone);
                removeRingtoneMenuItem.setVisible(true);
            } else {
                ringtoneMenuItem.setTitle(ru.alloincognito.phone.R.string.menu_set_ringtone);
                removeRingtoneMenuItem.setVisible(false);
            }
        }
    }
    /**
     * Exactly one of the favorite and unfavorite menu items is visible, matching starred. The
     * on-screen favorite control shows the opposite action.
     */
    private void updateFavoriteMenu() {
        if (favoriteMenuItem != null && unfavoriteMenuItem != null) {
            if (isStarred()) {
                favoriteMenuItem.setVisible(false);
                unfavoriteMenuItem.setVisible(true);
            } else {
                favoriteMenuItem.setVisible(true);
                unfavoriteMenuItem.setVisible(false);
            }
        }
        // favoriteAction is used without a null check, so this must run only after onCreateView has assigned
        // it.
        if (isStarred()) {
            // Starred: offer removal with the grayed color and icon. Not starred: offer adding
            // with the general color and icon.
            favoriteAction.setText(ru.alloincognito.phone.R.string.menu_unfavorite_string);
            favoriteAction.setTextColor(getResources().getColor(ru.alloincognito.phone.R.color.grayed_text_color));
            favoriteAction.setCompoundDrawablesRelativeWithIntrinsicBounds(ru.alloincognito.phone.R.drawable.ic_star_border_grayed_24dp, 0, 0, 0);
        } else {
            favoriteAction.setText(ru.alloincognito.phone.R.string.menu_favorite_string);
            favoriteAction.setTextColor(getResources().getColor(ru.alloincognito.phone.R.color.general_text_color));
            favoriteAction.setCompoundDrawablesRelativeWithIntrinsicBounds(ru.alloincognito.phone.R.drawable.ic_star_border_general_24dp, 0, 0, 0);
        }
    }

    private boolean isStarred() {
        return starred;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Without this, a recreated fragment would reach the else branch of onActivityCreated with
        // no URI and show the empty view.
        super.onSaveInstanceState(outState);
        // Save contactUri so its value is available when the activity is recreated
        outState.putParcelable(ContactDetailFragment.ARG_CONTACT_URI, contactUri);
    }

    /**
     * The callbacks are declared raw, so data is an Object. Every loader made by onCreateLoader is
     * a CursorLoader, which makes the cast to Cursor hold.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleQueryResult(loader, (Cursor) data);
    }

    /**
     * Dispatches by loader id. Ids without a case here, such as the postal loader, have their
     * results ignored.
     */
    public void handleQueryResult(Loader loader, Cursor data) {
        // Results that arrive after the URI was set to null are dropped, so stale data never fills
        // an empty screen.
        if (contactUri == null)
            return;

        switch (loader.getId()) {


            case CONTACT_LOADER_ID: {
                // A null or empty cursor leaves the name and favorite state as they were.
                if (data == null || !data.moveToFirst()) {
                    break;
                }
                final String displayName = data.getString(1);
                // STARRED is compared as a string. Only "1" counts as starred, and null or "0"
                // does not.
                starred = "1".equals(data.getString(2));

                if (contactName != null)
                    contactName.setText(displayName);
                lookupKey = data.getString(3);

                final Activity activity = getActivity();
                // Rebuilding the menu lets onCreateOptionsMenu apply the new starred state.
                if (activity != null) activity.invalidateOptionsMenu();
                break;
            }

            case CONTACT_CONTACTS_LOADER_ID: {
                // Collect the raw contacts of this app's account that hold a phone number
                if (data != null && data.moveToFirst()) {
                    do {
                        // Columns follow DataQuery.PROJECTION: 0 Data._ID, 1 raw contact id, 2
                        // account type, 3 display name, 4 MIME type, 5 SYNC1.
                        long id = data.getLong(1);
                        final String contactLookupKey = data.getString(0);
                        String accountType = data.getString(2);
                        final String displayName = data.getString(3);
                        final String mimeType = data.getString(4);
                        final String dataSync1 = data.getString(5);

                        // A null account type fails this equals check, so rows without an account
                        // are skipped too.
                        if (!getString(ru.alloincognito.phone.R.string.account_type).equals(accountType))
                            continue;

                        if (!mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE))
                            continue;

                        // Phone rows whose SYNC1 equals ClientContact.nonRtuGuid are left out of
                        // contactsById.
                        if (dataSync1 != null && dataSync1.equals(ClientContact.nonRtuGuid))
                            continue;

                        ContactEntry contact = null;
                        contact = new ContactEntry(id, contactLookupKey, displayName);
                        // Keyed by raw contact id, and the first row per id wins. Since a raw
                        // contact can have several phone rows, the menu is invalidated only when a
                        // new id is added, and onCreateOptionsMenu then shows the edit and delete items.
                        if (contactsById.get(id) == null) {
                            contactsById.put(id, contact);
                            // requireNonNull throws if the fragment has already lost its activity
                            // when the result arrives.
                            Objects.requireNonNull(getActivity()).invalidateOptionsMenu();
                        }
                    } while (data.moveToNext());
                }

                // The phone result may already have been handled while contactsById was still
                // empty. An existing loader's latest result is delivered again here, so the phone
                // branch can now mark the collected raw contacts' numbers for presence.
                LoaderManager.getInstance(this).initLoader(CONTACT_PHONES_LOADER_ID, null, this);
                break;
            }

            // Phone numbers are map keys, so duplicates merge and the last row's label wins. For
            // example, rows "+100" Mobile then "+100" Work give one entry labeled Work. The list
            // follows HashMap order, not cursor order.
            case CONTACT_PHONES_LOADER_ID: {
                HashMap<String, String> contacts = new HashMap<>();
                if (data != null && data.moveToFirst()) {
                    do {
                        int phoneType = data.getInt(2);
                        CharSequence displayName = data.getString(3);
                        // getTypeLabel uses the custom LABEL only when the type is the custom
                        // type. Otherwise it returns the standard label for the type.
                        displayName = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), phoneType, displayName);

                        final String phoneNumber = data.getString(1);
                        // Column 4 is RAW_CONTACT_ID. Only numbers of raw contacts in contactsById
                        // get presence tracking, and each load resets their value to false.
                        Long id = data.getLong(4);

                        if (contactsById.get(id) != null) {
                            presenceMap.put(phoneNumber, false);
                        }
                        contacts.put(phoneNumber, displayName.toString());
                    } while (data.moveToNext());
                }
                // Called on every phone load, which restarts the 30-second cycle from now.
                subscribePresence();

                List<ContactDetailAdapter.Entry> entries = new ArrayList<>();
                for (String phoneNumber : contacts.keySet()) {
                    entries.add(new ContactDetailAdapter.Entry(contacts.get(phoneNumber), phoneNumber, true));
                }
                adapter.setPhoneEntries(entries);
                break;
            }
            // Only the first organization row is used. An empty company still passes an empty
            // list, which clears the previous entries. An empty cursor leaves the adapter
            // unchanged.
            case CONTACT_ORGANIZATION_LOADER_ID:
                if (data != null && data.moveToFirst()) {
                    ArrayList<ContactDetailAdapter.Entry> entries = new ArrayList<>();
                    // Column 1 is Organization.DATA1, the company name.
                    String company = data.getString(1  );
                    if (!TextUtils.isEmpty(company)) {
                        entries.add(new ContactDetailAdapter.Entry(getString(ru.alloincognito.phone.R.string.company), company));
                    }
                    adapter.setOrganizationEntries(entries);
                }

                break;
        }
    }

    /**
     * Method-reference target for the delayed poll, so the Runnable and the direct call share one
     * entry point.
     */
    private void resubscribePresence() {
        subscribePresence();
    }

    // Resolves the IM login of every known number, requests its presence and repeats every 30 seconds
    private void subscribePresence() {
        // Dropping the pending poll first stops repeated calls from the phone loader and
        // observeContacts from stacking up several timers.
        delayHandler.removeCallbacksAndMessages(null);
        // Returning here also ends the cycle, because nothing reposts the poll.
        if (isDetached())
            return;

        if (getActivity() == null)
            return;
        Set<String> phoneNumbers = presenceMap.keySet();
        for (String number : phoneNumbers) {
            imLoginResolver.resolveImLogin(number, new ImLoginResolver.ImLoginListener() {
                @Override
                public void onResult(String phoneNumber, String contactId) {
                    // Checked again inside the callback, so a result delivered after the fragment
                    // detaches does nothing.
                    if (isDetached())
                        return;

                    if (getActivity() == null)
                        return;

                    // Numbers with no IM login resolved are skipped without requesting presence.
                    if (contactId == null)
                        return;

                    ((App) requireContext().getApplicationContext())
                            .getMessaging()
                            .requestPresence(new Contact(contactId));
                }

                // Errors are ignored. The next 30-second poll tries the number again.
                @Override
                public void onError() {

                }
            });
        }

        // 30000 ms. This pass is repeated through resubscribePresence until the fragment detaches
        // or loses its activity.
        delayHandler.postDelayed(this::resubscribePresence, 30000);
    }

    /**
     * Same path as the delete menu item, including the chooser when there are several entries.
     */
    private void onDeleteClick(View view) {
        deleteSelected();
    }

    /**
     * Same path as the favorite and unfavorite menu items.
     */
    private void onFavoriteClick(View view) {
        toggleFavorite();
    }

    /**
     * Index 0 is _ID, 1 display name, 2 starred, 3 lookup key. handleQueryResult reads these by
     * position, so reordering breaks it.
     */
    public interface ContactQuery {
        String[] PROJECTION = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.STARRED,
                ContactsContract.Contacts.LOOKUP_KEY
        };
    }

    /**
     * Column layout for the postal loader, whose results handleQueryResult has no branch for.
     */
    public interface PostalQuery {
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.StructuredPostal._ID,
                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.LABEL
        };
    }

    /**
     * Index 1 is number, 2 type, 3 label and 4 raw contact id, as read by the phone branch.
     */
    public interface PhoneQuery {
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
        };
    }

    /**
     * Index 1, DATA1, holds the company name.
     */
    public interface OrganizationQuery{
        String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Organization._ID,
            ContactsContract.CommonDataKinds.Organization.DATA1
        };
    }

    /**
     * The data directory also exposes raw-contact and contact columns, which is why ACCOUNT_TYPE
     * and DISPLAY_NAME can be requested on a data query.
     */
    public interface DataQuery {
        String[] PROJECTION = {
                ContactsContract.Data._ID,
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.RawContacts.ACCOUNT_TYPE,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.SYNC1
        };

        /**
         * No selection: every data row comes back, and filtering happens in code.
         */
        String SELECTION = null;
    }

    /**
     * Called by photoLoader's downloadBitmap with the URI given to display(). It tries the
     * full-size display photo first and then the thumbnail under the photo directory. It returns
     * null when detached or when neither photo exists.
     */
    private Bitmap loadContactPhoto(Uri contactUri) {
        if (!isAdded()) {
            Logger2.debug("dbg", "isn't added or activity is null");
            return null;
        }

        if (getActivity() == null) {
            Logger2.debug("dbg", "isn't added or activity is null");
            return null;
        }
        Bitmap bmp = null;
        ContentResolver cr = getActivity().getContentResolver();

        try {
            Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
            Logger2.debug("dbg", "getting DISPLAY_PHOTO: " + photoUri.toString());
            InputStream in = cr.openInputStream(photoUri);
            // A null stream returns null straight away, without trying the thumbnail.
            if (in != null) {
                bmp = ImageLoader.decodeStream(in);
            }
            return bmp;
        } catch (FileNotFoundException e) {
            // A missing display photo ends up here and then falls through to the thumbnail attempt
            // below.
            if (App.Companion.isDebug())
                Logger2.debug(TAG, "Contact photo not found for contact " + contactUri.toString() + ": " + e.toString());
        } catch (IOException e) {
            if (App.Companion.isDebug())
                Logger2.debug(TAG, "Contact photo not found for contact " + contactUri.toString() + ": " + e.toString());
            e.printStackTrace();
        }

        try {
            InputStream in = cr.openInputStream(Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY));
            if (in != null) {
                bmp = ImageLoader.decodeStream(in);
            }
            return bmp;
        } catch (FileNotFoundException e) {
            if (App.Companion.isDebug())
                Logger2.debug(TAG, "Contact photo not found for contact " + contactUri.toString() + ": " + e.toString());
        } catch (IOException e) {
            if (App.Companion.isDebug())
                Logger2.debug(TAG, "Contact photo not found for contact " + contactUri.toString() + ": " + e.toString());
            e.printStackTrace();
        }

        // Reached only when both attempts threw.
        return null;
    }

    /**
     * One raw contact of this app's account. The id is a boxed Long, and onDeleteItemSelected
     * compares it with equals.
     */
    public static class ContactEntry {
        final Long rawContactId;
        final String lookupKey;
        final String displayName;

        ContactEntry(long rawContactId, String lookupKey, String displayName) {
            this.lookupKey = lookupKey;
            this.rawContactId = rawContactId;
            this.displayName = displayName;
        }

        /**
         * Looks up the raw contact's own name for the chooser dialogs. The alternative name form
         * is used when the settings enable it. A missing row or a null column gives "(null)", so
         * the dialog never gets a null item.
         */
        String getDisplayName(Context context) {
            String result = null;
            Uri uri = Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, String.valueOf(rawContactId));
            String[] projection = new String[]{ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, ContactsContract.RawContacts.DISPLAY_NAME_ALTERNATIVE};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);            try {
                if (cursor != null && cursor.moveToFirst()) {
                    if (App.Companion.getDiContainer().getSettingsRepository().isAlternativeNamesEnabled())
                        result = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_ALTERNATIVE));
                    else
                        result = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading a column throws.
                CallUtils.closeQuietly(cursor);
            }
            if (result == null)
                result = "(null)";

            return result;
        }

    }

    /**
     * Status is online when any tracked key is true. For example, if number A reported true
     * earlier and contact B now reports false, the dot stays online. Offline with seenAt 0 returns
     * early and leaves the current background.
     */
    private void onPresenceChanged(Contact contact, boolean presence, long seenAt) {
        if (isDetached())
            return;

        // Keyed by the reporting contact's id, so these keys sit beside the phone-number keys and
        // are resolved on later polls.
        presenceMap.put(contact.getContactId(), presence);

        if (!presence && presenceMap.containsValue(true))
            presence = true;

        if (presence) {
            statusView.setBackgroundResource(ru.alloincognito.phone.R.drawable.contact_status_online);
        } else {
            if (seenAt == 0)
                return;

            // Keeps the maximum, so an older timestamp never overwrites a newer one.
            if (seenAt > lastSeen) {
                lastSeen = seenAt;
            }
            statusView.setBackgroundResource(ru.alloincognito.phone.R.drawable.contact_status_offline);
        }

    }

    /**
     * Called from onCreateOptionsMenu to decide whether to offer the ringtone item.
     * HAS_PHONE_NUMBER is parsed as an int, and any row above 0 gives true.
     */
    private boolean hasPhoneNumber() {
        boolean result = false;
        Cursor cur = getActivity().getContentResolver().query(
                contactUri, null, null, null, null);

        if (cur != null) {
            try {
                if (cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                                ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            result = true;
                            break;
                        }
                    }
                }
            } finally {
                cur.close();
            }
        }
        return result;
    }

    /**
     * A contact counts as having a custom ringtone when its CUSTOM_RINGTONE column is non-null.
     * This is false when getActivity() is null.
     */
    private boolean hasCustomRingtone() {
        if (getActivity() == null) {
            return false;
        } else {
            String selection =  null;

            String[] cols = {ContactsContract.Contacts.CUSTOM_RINGTONE};
            // Queries contactUri for the single CUSTOM_RINGTONE column. An empty cursor leaves
            // ringtone null.
            Cursor cur = getActivity().getContentResolver().query(contactUri, cols, selection, null, null);
            String ringtone = null;
            if (cur != null && cur.moveToFirst()) {
                ringtone = cur.getString(0);
            }

            if (cur != null) {
                cur.close();
            }

            return ringtone != null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without an activity nothing is handled, and false lets other handlers try the item.
        final Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        int id = item.getItemId();
        // A fresh snapshot, so the dialog built below and onEditItemSelected index the same list.
        selectedContacts = new ArrayList<>(contactsById.values());
        if (id == ru.alloincognito.phone.R.id.menu_edit_contact) {
            // One entry opens the editor for a result. Several entries show a chooser first. onCreateOptionsMenu
            // hides this item when contactsById is empty.
            if (selectedContacts.size() == 1)
                ContactOperations.startEditActivityForResult(this, selectedContacts.get(0).lookupKey, EDIT_RESULT);
            else {
                // Several raw contacts: a chooser lists each one's own name, and the click opens
                // that raw contact's editor.
                String[] namesArray = new String[selectedContacts.size()];
                int i = 0;
                for (ContactEntry contactEntry : selectedContacts) {
                    String name = contactEntry.getDisplayName(getActivity());
                    namesArray[i] = name;
                    i++;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(namesArray, (dialog, which) -> onEditItemSelected(dialog, which));
                builder.create().show();

            }
            return true;
        } else if (id == ru.alloincognito.phone.R.id.menu_delete_contact) {
            // deleteSelected always returns true, so the item counts as handled.
            return deleteSelected();
        } else if (id == ru.alloincognito.phone.R.id.menu_change_ringtone) {
            // The picked track comes back in onActivityResult under EDIT_RINGTONE.
            MusicPicker.pickMusicFromFragment(this, EDIT_RINGTONE);
        } else if (id == ru.alloincognito.phone.R.id.menu_remove_ringtone) {
            // A null ringtone URI is used to clear the custom ringtone, and the menu then switches
            // back to the set title.
            CallUtils.setCustomRingtone(getActivity(), null, contactUri);
            updateRingtoneMenu();
        } else if ((id == ru.alloincognito.phone.R.id.menu_favorite) || (id == ru.alloincognito.phone.R.id.menu_unfavorite)) {
            toggleFavorite();
        }
        // The ringtone and favorite branches fall through to this call. Fragment's default returns
        // false.
        return super.onOptionsItemSelected(item);
    }

    private void onEditItemSelected(DialogInterface dialog, int which) {
        // Started without a request code, so the EDIT_RESULT branch in onActivityResult does not run for edits
        // chosen from this dialog.
        String lookupKey = selectedContacts.get(which).lookupKey;
        ContactOperations.startEditActivity(getActivity(), lookupKey);
        dialog.dismiss();
    }

    /**
     * One entry is deleted at once, without confirmation. Several entries show a chooser handled
     * by onDeleteItemSelected. With no entries, an empty chooser is built and the activity then
     * finishes.
     */
    private boolean deleteSelected() {
        selectedContacts = new ArrayList<>(contactsById.values());
        if (getActivity() != null) {
            if (selectedContacts.size() == 1) {
                ContactOperations.deleteRawContact(getActivity(), String.valueOf(selectedContacts.get(0).rawContactId));
                ContactOperations.removeNamesFor(pendingIds);
                // Emptying the snapshot makes the check below finish the activity after a single
                // delete.
                selectedContacts.remove(0);
                pendingIds.clear();
            } else {
                String[] namesArray = new String[selectedContacts.size()];
                int i = 0;
                for (ContactEntry contactEntry : selectedContacts) {
                    String name = contactEntry.getDisplayName(getActivity());
                    namesArray[i] = name;
                    i++;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(namesArray, (dialog, which) -> onDeleteItemSelected(dialog, which));
                builder.create().show();
            }
            // After the chooser is shown the snapshot is still non-empty, so the screen stays open
            // until the user picks.
            if (selectedContacts.size() == 0)
                getActivity().finish();
        }

        return true;
    }

    /**
     * Deletes the chosen raw contact, then removes it from contactsById and from the snapshot. It
     * does not close the screen, even when the last entry goes.
     */
    private void onDeleteItemSelected(DialogInterface dialog, int which) {
        String id = String.valueOf(selectedContacts.get(which).rawContactId);
        ContactOperations.deleteRawContact(getActivity(), id);
        // The loop breaks right after removing from the map, so the entry-set iterator is never
        // advanced after a change.
        for (Map.Entry<Long, ContactDetailFragment.ContactEntry> integerContactEntryEntry : ((Set<Map.Entry>) contactsById.entrySet())) {
            if (selectedContacts.get(which).rawContactId.equals(integerContactEntryEntry.getValue().rawContactId)) {
                contactsById.remove(integerContactEntryEntry.getKey());
                selectedContacts.remove(which);
                break;
            }
        }
        ContactOperations.removeNamesFor(pendingIds);
        pendingIds.clear();
        dialog.dismiss();
    }

    private void toggleFavorite() {
        ContentValues cv = new ContentValues();
        // Writes the opposite of the cached state. For example, starred true writes "0".
        cv.put(ContactsContract.Contacts.STARRED, starred ? "0" : "1");
        getActivity().getContentResolver().update(contactUri, cv, null, null);
        // selectedContacts is a snapshot assigned by checkIfContactExists, onOptionsItemSelected or deleteSelected,
        // so it must have been set before this loop runs.
        for (ContactDetailFragment.ContactEntry contactEntry : selectedContacts) {
            // Each raw contact in the snapshot is passed to markToEditContact after the star
            // change.
            ContactOperations.markToEditContact(getActivity(), contactEntry.rawContactId);
        }
        starred = !starred;
        updateFavoriteMenu();
    }

    /**
     * Loads the account asynchronously. The callbacks touch statusView and adapter, so the views
     * must still exist when they run. Presence polling starts only for accounts with instant
     * messaging.
     */
    private void observeContacts() {
        rtuAccountManager.loadAccount(new RtuAccountManager.RtuAccountListener() {
            @Override
            public void onSuccess(RtuAccount account) {
                if (account.hasInstantMessaging()) {
                    statusView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    subscribePresence();
                } else {
                    statusView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception e) {
                statusView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start checks again whether the single known raw contact's data row still exists.
        checkIfContactExists();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with register in onResume, so events reach this fragment only while it is
        // resumed.
        eventBus.unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here and stored. Nothing else in this class reads it.
        this.hasTwoPanes = getResources().getBoolean(ru.alloincognito.phone.R.bool.has_two_panes);
        this.handler = new Handler();
        this.delayHandler = new Handler();
        // Without this, onCreateOptionsMenu is never called and the menu item fields stay null.
        setHasOptionsMenu(true);

        // The adapter is created here so that onCreateView can attach it to the list, and the photo loader
        // so that setContactUri can display the image.
        adapter = new ContactDetailAdapter(this, callManager, imLoginResolver, rtuAccountManager);
        // The placeholder drawable is shown until loadContactPhoto returns a bitmap for the URI
        // passed to display().
        this.photoLoader = new ImageLoader(getActivity(), getResources().getDrawable(ru.alloincognito.phone.R.drawable.ic_contact_picture_180_holo_light)) {
            @Override
            protected Bitmap downloadBitmap(Object data) {
                return loadContactPhoto((Uri)data);
            }
        };

    }

    @Override
    public void onResume() {
        // favoriteAction must already be bound by onCreateView, which runs earlier in the
        // lifecycle. The menu items may still be null, and both update methods check for that.
        updateRingtoneMenu();
        updateFavoriteMenu();
        observeContacts();
        super.onResume();
        eventBus.register(this);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item fields are assigned before any visibility change, because updateFavoriteMenu
        // and updateRingtoneMenu check them for null.
        inflater.inflate(ru.alloincognito.phone.R.menu.contact_detail_menu, menu);
        favoriteMenuItem = menu.findItem(ru.alloincognito.phone.R.id.menu_favorite);
        unfavoriteMenuItem = menu.findItem(ru.alloincognito.phone.R.id.menu_unfavorite);
        editMenuItem = menu.findItem(ru.alloincognito.phone.R.id.menu_edit_contact);
        deleteMenuItem = menu.findItem(ru.alloincognito.phone.R.id.menu_delete_contact);

        ringtoneMenuItem = menu.findItem(ru.alloincognito.phone.R.id.menu_change_ringtone);
        removeRingtoneMenuItem = menu.findItem(ru.alloincognito.phone.R.id.menu_remove_ringtone);
        updateFavoriteMenu();
        // The menu is invalidated each time contactsById gains an id, so these items and the
        // delete button appear once a matching raw contact loads.
        if (contactsById.isEmpty()) {
            editMenuItem.setVisible(false);
            deleteMenuItem.setVisible(false);
            deleteButton.setVisibility(View.GONE);
            ringtoneMenuItem.setVisible(false);
            removeRingtoneMenuItem.setVisible(false);

        } else {
            editMenuItem.setVisible(true);
            deleteMenuItem.setVisible(true);
            deleteButton.setVisibility(View.VISIBLE);

            // The ringtone item is offered only when the contact has a phone number.
            // updateRingtoneMenu then sets its title and shows the remove item if a custom
            // ringtone exists.
            if (hasPhoneNumber())
                ringtoneMenuItem.setVisible(true);
            else
                ringtoneMenuItem.setVisible(false);
            updateRingtoneMenu();
        }
    }
}
