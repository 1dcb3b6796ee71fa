/*
 * Runs the dial screen: digit, star, pound and plus presses edit a number field, and each change
 * to that field restarts a contacts loader that filters phone entries by the typed text. The
 * shared searchQuery string mirrors the field's text, and appendDigits and deleteDigit build new
 * text from it. Results decide whether the contact list or the "add to contacts" button is shown,
 * and tapping a contact copies its number back into the field. Call buttons hand the number to the
 * call manager, a long press on "1" dials the voicemail box loaded from the account, and the
 * field's context menu pastes a cleaned clipboard number.
 */
package ru.bralelix.rtuclient.ui;

import app.account2.RtuAccountManager;
import app.callforward.ActivityResultListener;
import app.calls.CallLogRepository;
import app.imageloader.CallUtils;
import app.imageloader.Logger2;
import app.model.RtuAccount;
import chat.ContactAdapter;
import chat.ContactDividerDecoration;
import events.EventBus;
import factory.IntentFactory;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.CallManager;
import ru.bralelix.rtuclient.ui.call.widget.DialpadButton;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Dialpad with a contact search by the typed number.
 */
public class DialerFragment extends Fragment
        implements View.OnClickListener, TextWatcher, View.OnLongClickListener, LoaderManager.LoaderCallbacks, ActivityResultListener {

    private static final String LOG_TAG = DialerFragment.class.getSimpleName();
    /**
     * Created in the constructor, so it posts to the looper of the thread that constructs the
     * fragment; it only runs the delayed contact load from onResume.
     */
    private final Handler mainHandler;
    /**
     * Held as one instance so onPause can cancel exactly the runnable posted in onResume.
     */
    private final Runnable loadContactsRunnable;
    final private CallLogRepository callLogRepository;
    final private EventBus eventBus;
    final private RtuAccountManager voiceMailManager;
    private final CallManager callManager;
    private FloatingActionButton keyboardFab;
    private RecyclerView contactsList;
    private View buttonsContainer;
    private ContactAdapter contactAdapter;
    /**
     * The string that has been typed so far, used for searching
     */
    private String searchQuery;
    /**
     * Kept as a field because refreshVoiceMail's async callback toggles its voicemail icon and
     * long-press action after the view exists.
     */
    private DialpadButton oneButton;
    private EditText numberEdit;
    private Button llAddToContacts;
    /**
     * Read by the long-press lambda when the press happens, not when the listener is set, so a
     * later refresh changes what gets dialled.
     */
    private String voiceMailNumber = "";

    /**
     * Dependencies are fetched once from the app's DI container; searchQuery starts empty so
     * substring and isEmpty calls never see null.
     */
    public DialerFragment() {
        callManager = App.Companion.getDiContainer().getCallManager();
        callLogRepository = App.Companion.getDiContainer().getCallLogRepository();
        eventBus = App.Companion.getDiContainer().getEventBus();
        voiceMailManager = App.Companion.getDiContainer().getRtuAccountManager();
        this.mainHandler = new Handler();
        this.loadContactsRunnable = () -> loadContacts();
        searchQuery = "";
    }

    /**
     * Replaces the current selection, or inserts at the cursor if nothing is selected, then moves
     * the cursor just past the inserted text; a null string, such as an empty call log, is
     * ignored.
     */
    private void appendDigits(String string) {
        if (string == null) return;
        int start = numberEdit.getSelectionStart();
        int end = numberEdit.getSelectionEnd();

        // Built from searchQuery rather than the field, relying on onTextChanged to keep them
        // equal; e.g. "12345" with selection 1..3 and "9" gives "1" + "9" + "45" = "1945", cursor
        // at 2.
        String text = String.valueOf(searchQuery.subSequence(0, start)) + string + searchQuery.subSequence(end, searchQuery.length());

        numberEdit.setText(text);
        numberEdit.setSelection(start + string.length());
    }

    /**
     * Picks visibility from the result count and whether anything is typed: no hits with text
     * shows the add-contact button, no hits with empty text hides both, hits with text show the
     * list.
     */
    private void showContacts(Cursor cursor) {
        contactAdapter.swapCursor(cursor);
        int count = cursor != null ? cursor.getCount() : 0;

        if (count == 0 && !searchQuery.isEmpty()) {
            contactsList.setVisibility(View.GONE);
            llAddToContacts.setVisibility(View.VISIBLE);
            return;
        } else if (count == 0) {
            contactsList.setVisibility(View.GONE);
            llAddToContacts.setVisibility(View.GONE);
            return;
        } else if (count > 0 && !searchQuery.isEmpty()) {
            contactsList.setVisibility(View.VISIBLE);
            llAddToContacts.setVisibility(View.GONE);
        } else {
            // Reached only when there are rows but the query is empty; both views are hidden and a
            // log line is written.
            Logger2.log(LOG_TAG, "contacts load failed");
            contactsList.setVisibility(View.GONE);
            llAddToContacts.setVisibility(View.GONE);
        }
    }

    /**
     * Works on searchQuery and the field's selection: with no selection it removes the character
     * before the cursor, otherwise the selected range; nothing happens on empty text or a cursor
     * at 0.
     */
    private void deleteDigit() {
        if (searchQuery.isEmpty()) {
            return;
        }

        int start = numberEdit.getSelectionStart();
        int end = numberEdit.getSelectionEnd();

        // Example: "123" with cursor at 2 becomes "13" and the cursor goes to 1; "123" with
        // selection 1..3 becomes "1" and the cursor stays at 1.
        if (start == end) {
            if (start == 0)
                return;
            //remove the character before the cursor
            searchQuery = searchQuery.substring(0, start - 1) + searchQuery.substring(start, searchQuery.length());
        } else {
            //remove selection
            searchQuery = searchQuery.substring(0, start) + searchQuery.substring(end, searchQuery.length());
        }

        // Setting the text fires onTextChanged, which re-reads searchQuery and restarts the
        // contact query.
        numberEdit.setText(searchQuery);

        if (start == 0) {
            numberEdit.setSelection(start);
            return;
        }

        if (start == end) numberEdit.setSelection(start - 1);
        else numberEdit.setSelection(start);
    }

    /**
     * restartLoader drops the previous query and calls onCreateLoader again, which reads the
     * current searchQuery.
     */
    private void loadContacts() {
        // Restart the loader (thus starting a new query) with the current search query
        LoaderManager.getInstance(this).restartLoader(
                DialerFragment.ContactsQuery.QUERY_ID, null, this);
    }

    /**
     * Copies the tapped contact's number into the field and reopens the dialpad; empty numbers are
     * skipped.
     */
    private void onContactClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = contactAdapter.getCursor();
        if (cursor == null || cursor.getCount() < position)
            return;
        cursor.moveToPosition(position);
        // Index 3 is Phone.NUMBER in ContactsQuery.PROJECTION, so reordering that array changes
        // what is copied here.
        String number = cursor.getString(3);
        if (!number.isEmpty()) {
            numberEdit.setText(number);
            numberEdit.setSelection(number.length());
            setDialpadVisible(true);
        }
    }

    private void onKeyboardFabClick(View v) {
        setDialpadVisible(true);
    }

    private boolean openNumberContextMenu(View v) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.openContextMenu(numberEdit);
        }
        return true;
    }

    /**
     * Callback from the call manager; the field is cleared only when it passes true.
     */
    private void clearNumber(boolean clearNumber) {
        if (clearNumber)
            numberEdit.setText("");
    }

    /**
     * An empty field does not dial: it is filled with the last number from the call log, so a
     * second press calls it.
     */
    private void placeCall(boolean video) {
        if (numberEdit.getText().toString().isEmpty()) {
            appendDigits(callLogRepository.getLastNumber());
            return;
        }

        callManager.startOutgoingCallWithCallback(numberEdit.getText().toString(), true, video, this::clearNumber);
    }

    /**
     * The floating button is the only way back to a hidden dialpad, so it is shown exactly when
     * the buttons are hidden.
     */
    private void setDialpadVisible(boolean visible) {
        buttonsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            keyboardFab.hide();
        } else {
            keyboardFab.show();
        }
    }


    /**
     * Guarded because it is also called from onActivityResult2, which can arrive when the fragment
     * has no view.
     */
    private void updateVideoButton() {
        if (!isAdded() || getView() == null)
            return;
        View videoButton = getView().findViewById(R.id.btCallVideo);
        boolean isVideo = callManager.canUseVideo();
        if (!isVideo) {
            videoButton.setVisibility(View.GONE);
        } else {
            videoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the account asynchronously; a non-empty box number shows the icon on "1" and makes a
     * long press dial it audio-only, while an empty number or an error hides the icon and clears
     * voiceMailNumber.
     */
    private void refreshVoiceMail() {

        voiceMailManager.loadAccount(new RtuAccountManager.RtuAccountListener() {
            @Override
            public void onSuccess(RtuAccount account) {
                String boxNumber = account.getVoiceMailBoxNumber();

                if (oneButton != null) {
                    if (!TextUtils.isEmpty(boxNumber)) {
                        oneButton.setVoiceMailIconVisibility(true);
                        voiceMailNumber = boxNumber;
                        // Replaces the long-click listener that onCreateView never set on "1", so
                        // before the first successful load a long press there does nothing.
                        oneButton.setOnLongClickListener(view -> {
                            callManager.startOutgoingCall(voiceMailNumber, false, false);
                            return false;
                        });
                    } else {
                        oneButton.setVoiceMailIconVisibility(false);
                        voiceMailNumber = "";
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (oneButton != null)
                    oneButton.setVoiceMailIconVisibility(false);
                voiceMailNumber = "";
            }
        });
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        // Releases the old cursor from the adapter when the loader is reset.
        if (loader.getId() == DialerFragment.ContactsQuery.QUERY_ID)
            contactAdapter.swapCursor(null);
    }

    public void onLoadFinished(Loader loader, Cursor data) {
        if (loader.getId() == DialerFragment.ContactsQuery.QUERY_ID)
            showContacts(data);
    }

    /**
     * Clears first so appendDigits inserts at position 0 of an empty string, replacing the whole
     * number.
     */
    void setNumber(String number) {
        numberEdit.setText("");
        appendDigits(number);
    }

    /**
     * The paste item reuses the id R.id.edNumber, added in onCreateContextMenu; the clipboard text
     * keeps only digits, "+", "*" and "#".
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.edNumber) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                    if (text != null) {
                        // Example: " +1 (555) 010-99 " trims to "+1 (555) 010-99" and the regex
                        // leaves "+155501099".
                        String clear = text.toString().trim().replaceAll("[^0-9+*#]+", "");
                        searchQuery = clear;
                        numberEdit.setText(clear);
                        numberEdit.setSelection(clear.length());
                    }
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the registration spans the fragment's
        // whole life.
        eventBus.register(this);
        setHasOptionsMenu(true);
        contactAdapter = new ContactAdapter(this, getActivity(), (AdapterView.OnItemClickListener) (parent, view, position, id) -> DialerFragment.this.onContactClick(parent, view, position, id));
        contactAdapter.setSelectable(false);
        // Starts the first contacts query with the empty searchQuery set in the constructor.
        LoaderManager.getInstance(this).initLoader(ContactsQuery.QUERY_ID, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialer_tab, container, false);

        boolean showNcvText = getResources().getInteger(R.integer.show_noncommercial_text) != 0;
        if (!showNcvText)
            view.findViewById(R.id.tvNCV).setVisibility(View.GONE);

        View createDigitButton = view.findViewById(R.id.zero);
        createDigitButton.setOnClickListener(this);
        createDigitButton.setOnLongClickListener(this);
        oneButton = view.findViewById(R.id.one);
        oneButton.setOnClickListener(this);
        oneButton.setVoiceMailIconVisibility(true);
        createDigitButton = view.findViewById(R.id.two);
        createDigitButton.setOnClickListener(this);
        createDigitButton = view.findViewById(R.id.three);
        createDigitButton.setOnClickListener(this);
        createDigitButton = view.findViewById(R.id.four);
        createDigitButton.setOnClickListener(this);
        createDigitButton = view.findViewById(R.id.five);
        createDigitButton.setOnClickListener(this);
        createDigitButton = view.findViewById(R.id.six);
        createDigitButton.setOnClickListener(this);
        createDigitButton = view.findViewById(R.id.seven);
        createDigitButton.setOnClickListener(this);
        createDigitButton = view.findViewById(R.id.eight);
        createDigitButton.setOnClickListener(this);
        createDigitButton = view.findViewById(R.id.nine);
        createDigitButton.setOnClickListener(this);
        createDigitButton = view.findViewById(R.id.star);
        createDigitButton.setOnClickListener(this);
        createDigitButton = view.findViewById(R.id.pound);
        createDigitButton.setOnClickListener(this);

        createDigitButton = view.findViewById(R.id.btCallAudio);
        View videoDigitButton = view.findViewById(R.id.btCallVideo);
        createDigitButton.setOnClickListener(this);
        videoDigitButton.setOnClickListener(this);

        createDigitButton = view.findViewById(R.id.btDel);
        createDigitButton.setOnClickListener(this);
        createDigitButton.setOnLongClickListener(this);

        numberEdit = view.findViewById(R.id.edNumber);
        numberEdit.addTextChangedListener(this);
        // Input type 0 keeps the soft keyboard away, so the field is changed only by the dialpad,
        // paste and contact taps.
        numberEdit.setInputType(0);
        keyboardFab = view.findViewById(R.id.fab_show_keyboard);
        keyboardFab.setOnClickListener(this::onKeyboardFabClick);

        View.OnLongClickListener longClickListener = this::openNumberContextMenu;
        // Registering lets the long-click listener open this field's menu, built in
        // onCreateContextMenu.
        registerForContextMenu(numberEdit);
        numberEdit.setOnLongClickListener(longClickListener);

        llAddToContacts = view.findViewById(R.id.llAddToContacts);
        llAddToContacts.setOnClickListener(this);
        buttonsContainer = view.findViewById(R.id.buttons_container);

        contactsList = view.findViewById(R.id.contacts);
        contactsList.setLayoutManager(new LinearLayoutManager(getContext()));

        // When scrolling stops, the dialpad hides to leave room for the list and the floating
        // button appears to bring it back.
        contactsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                             @Override
                                             public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                                 if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                                                     setDialpadVisible(false);

                                                 }
                                                 super.onScrollStateChanged(recyclerView, newState);
                                             }
                                         }

        );

        contactsList.setAdapter(contactAdapter);

        ContactDividerDecoration itemDecoration = new ContactDividerDecoration(requireContext(), (int) getResources().getDimension(R.dimen.recycler_divider_start_margin), (int) getResources().getDimension(R.dimen.index_bar_width));

        contactsList.addItemDecoration(itemDecoration);

        return view;
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult2(int requestCode, Intent data) {
        // For request code 3074 the voicemail and video-button state are reloaded.
        if (requestCode == 3074) {
            refreshVoiceMail();
            updateVideoButton();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels a still-pending delayed load from onResume so it does not run while paused.
        mainHandler.removeCallbacks(loadContactsRunnable);
    }

    @Override
    public void onClick(View v) {

        // Maps each dialpad button to the character it inserts; delete, call and add-contact
        // buttons route to their own actions.
        switch (v.getId()) {
            case R.id.one: {
                appendDigits("1");
                break;
            }
            case R.id.two: {
                appendDigits("2");
                break;
            }
            case R.id.three: {
                appendDigits("3");
                break;
            }
            case R.id.four: {
                appendDigits("4");
                break;
            }
            case R.id.five: {
                appendDigits("5");
                break;
            }
            case R.id.six: {
                appendDigits("6");
                break;
            }
            case R.id.seven: {
                appendDigits("7");
                break;
            }
            case R.id.eight: {
                appendDigits("8");
                break;
            }
            case R.id.nine: {
                appendDigits("9");
                break;
            }
            case R.id.zero: {
                appendDigits("0");
                break;
            }
            case R.id.star: {
                appendDigits("*");
                break;
            }
            case R.id.pound: {
                appendDigits("#");
                break;
            }
            case R.id.llAddToContacts: {
                Intent i = IntentFactory.getInstance(getActivity()).getIntents().createNewContactIntent(0).setAction(Intent.ACTION_INSERT);
                i.putExtra("phone", numberEdit.getText().toString());
                startActivity(i);
                break;
            }
            case R.id.btDel: {
                deleteDigit();
                break;
            }
            case R.id.btCallAudio: {
                placeCall(false);
                break;
            }
            case R.id.btCallVideo: {
                placeCall(true);
                break;
            }
            default: {
            }
        }


        // service code toggles trace logging
        if (numberEdit.getText().toString().equalsIgnoreCase("*#3622535647#")) {
            // Each time the field matches the code the trace state flips and a message is shown.
            if (!Logger2.isTraceEnabled()) {
                Logger2.enableTrace();
                CallUtils.showMessage(getActivity(), "Trace enabled!");
            } else {
                CallUtils.showMessage(getActivity(), "Trace disabled!");
                Logger2.disableTrace();
            }
            // Clearing the field also restarts the contact query through onTextChanged.
            numberEdit.setText("");
        }

    }

    /**
     * Called when a context menu for the number field is created; offers pasting the clipboard number.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (view.getId() == R.id.edNumber) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                    if (text != null) {
                        // The menu header shows the normalized and filtered number, and the item
                        // is added only when something remains after filtering.
                        String clear = CallUtils.normalizeNumber(text.toString().trim());
                        clear = clear.replaceAll("[^0-9+*#]+", "");
                        if (!clear.isEmpty()) {
                            menu.setHeaderTitle(clear);
                            menu.add(Menu.NONE, R.id.edNumber, Menu.NONE, R.string.dialer_menu_paste);
                        }
                    }
                }
            }
        } else {
            super.onCreateContextMenu(menu, view, menuInfo);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Long-press on delete clears the whole number; long-press on zero inserts "+".
        if (view.getId() == R.id.btDel) {
            numberEdit.setText("");
        } else if (view.getId() == R.id.zero) {
            appendDigits("+");
        }
        return true;
    }

    /*
     * implements TextWatcher
     */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps searchQuery in step with the field and restarts the query on every change, so
        // typing one digit means one new contacts query.
        searchQuery = s.toString();

        loadContacts();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Raw LoaderCallbacks routes results through this Object overload, which casts and
        // forwards to the Cursor version.
        onLoadFinished(loader, (Cursor) data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-syncs searchQuery with the field, then reloads contacts after a 3000 ms delay.
        if (isAdded() && getActivity() != null) {
            searchQuery = numberEdit.getText().toString();
            mainHandler.postDelayed(loadContactsRunnable, 3000);
        }

        updateVideoButton();
        refreshVoiceMail();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Builds the contacts query from searchQuery at the time of the call; only
        // ContactsQuery.QUERY_ID is accepted.
        switch (id) {
            case ContactsQuery.QUERY_ID:
                String query = searchQuery;
                // A non-null query is URL-encoded and appended to the phone filter URI, so
                // characters like "#" or "+" are sent as part of the filter.
                Uri contentUri = query == null
                        ? ContactsQuery.CONTENT_URI
                        :
                        Uri.withAppendedPath(ContactsQuery.FILTER_URI, Uri.encode(query));

                // The selection drops phone rows whose number is an empty string, and rows come
                // back sorted by the primary sort key.
                return new CursorLoader(
                        getActivity(),
                        contentUri,
                        ContactsQuery.PROJECTION,
                        ContactsContract.CommonDataKinds.Phone.NUMBER + " <> ''",
                        null,
                        ContactsQuery.SORT_ORDER);
        }
        String msg = "onCreateLoader - incorrect ID provided (" + id + ")";
        Log.e(LOG_TAG, msg);
        // Any other loader id is a programming error and fails loudly.
        throw new IllegalArgumentException(msg);
    }

    /**
     * Constants shared by the loader setup and result handling: loader id, URIs, sort order and
     * column list.
     */
    public interface ContactsQuery {
        /**
         * Query and loader ID for the Contacts Cursor Loader
         */
        int QUERY_ID = 1;

        Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Uri FILTER_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI;

        /**
         * Sort order for the contacts query
         */
        String SORT_ORDER = Phone.SORT_KEY_PRIMARY;

        /**
         * Column order is relied on by position: onContactClick reads index 3 as the number.
         */
        String[] PROJECTION = {
                Phone._ID,
                Phone.LOOKUP_KEY,
                Phone.DISPLAY_NAME,
                Phone.NUMBER,
                Phone.PHOTO_THUMBNAIL_URI,
                Phone.SORT_KEY_PRIMARY,
        };
    }
}
