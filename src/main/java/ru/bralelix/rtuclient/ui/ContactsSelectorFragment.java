/*
 * Shows the device contacts in an indexed, fast-scrolling list fed by a CursorLoader that always
 * has id 1. The loader is restarted when the search text changes, when all-contacts or favorites
 * mode is set, and 3 seconds after each resume. When a load finishes the adapter gets the new
 * cursor, the index bar is resized, and the list or the empty view is shown. Taps either pass a
 * phone number to an OnNumberSelectedListener (built-in mode) or open the contact through
 * interactionListener, which either starts ContactDetailActivity or hands the contact to
 * ContactPickerActivity in picker mode. The adapter's primary and secondary actions place calls
 * through CallManager.
 */
package ru.bralelix.rtuclient.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import app.callforward.ActivityResultListener;
import chat.BaseContactAdapter;
import chat.ContactDividerDecoration;
import events.EventBus;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.CallManager;
import app.imageloader.CallUtils;
import app.imageloader.Logger2;
import app.imageloader.ViewUtils;

public class ContactsSelectorFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, ActivityResultListener {
    private static final String TAG = ContactsSelectorFragment.class.getSimpleName();
    private BaseContactAdapter adapter;
    private boolean builtInFragment;
    private View emptyView;
    private boolean hasTwoPanes;
    private IndexFastScrollRecyclerView contactList;
    /**
     * Set by each real search change; the next finished load then reopens or clears the selected
     * contact in two-pane mode and resets the flag.
     */
    private boolean pendingSelectionRestore;
    private OnContactsInteractionListener interactionListener;
    private final CallManager callManager;
    private final EventBus eventBus;
    private boolean showFavoritesOnly;
    private View addContactButton = null;
    private boolean pickerMode = false;
    private final Handler handler = new Handler();
    private OnNumberSelectedListener numberSelectedListener = null;
    /**
     * Row to reselect after a reload; it may come from saved state in onCreate and is set back to
     * 0 once it has been used.
     */
    private int selectedPosition = 0;
    /**
     * Shared by onResume, which posts it with a delay, and onPause, which removes it, so a pending
     * restart never outlives the resumed state.
     */
    private final Runnable restartLoaderTask = () -> restartLoaderIfResumed();
    /**
     * Null means no filter; onSearchQueryChanged never stores an empty string here.
     */
    public String searchQuery;

    public interface OnContactsInteractionListener {
        void onDetailCleared();

        void onContactOpened(Uri uri);
    }


    public interface OnNumberSelectedListener {
        void onNumberSelected(String str);
    }


    public interface ContactsQuery {
        /**
         * Both URIs are fixed once, when the class is initialised, from
         * CallUtils.usePhoneNumbers(); a later change of that flag does not affect them.
         */
        public static final Uri contactsUri = CallUtils.usePhoneNumbers() ? ContactsContract.CommonDataKinds.Phone.CONTENT_URI : ContactsContract.Contacts.CONTENT_URI;
        public static final Uri filterUri = CallUtils.usePhoneNumbers() ? ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI : ContactsContract.Contacts.CONTENT_FILTER_URI;

        public static String buildSortOrder() {
            return CallUtils.usePhoneNumbers() ? "sort_key" : "sort_key";
        }

        public static String buildAltSortOrder() {
            return CallUtils.usePhoneNumbers() ? "sort_key_alt" : "sort_key_alt";
        }

        public static String buildSelectionAll() {
            return CallUtils.usePhoneNumbers() ? "display_name<>'' AND has_phone_number = 1" : "display_name<>'' AND has_phone_number = 1";
        }

        public static String buildSelectionFavorites() {
            return CallUtils.usePhoneNumbers() ? "display_name<>'' AND has_phone_number = 1 AND starred = 1" : "display_name<>'' AND has_phone_number = 1 AND starred = 1";
        }

        /**
         * Column order matters: the fragment reads the id from column 0 and the lookup key from
         * column 1, so both projections must keep that order.
         */
        public static final String[] projection = CallUtils.usePhoneNumbers() ? new String[]{"_id", "lookup", "display_name", "photo_thumb_uri", "sort_key", "starred"} : new String[]{"_id", "lookup", "display_name", "photo_thumb_uri", "sort_key", "starred"};
        public static final String[] altProjection = CallUtils.usePhoneNumbers() ? new String[]{"_id", "lookup", "display_name_alt", "photo_thumb_uri", "sort_key_alt", "starred"} : new String[]{"_id", "lookup", "display_name_alt", "photo_thumb_uri", "sort_key_alt", "starred"};
        public static final String selectionAll = buildSelectionAll();
        public static final String selectionFavorites = buildSelectionFavorites();
        public static final String[] selectionArgs = null;
        public static final String sortOrder = buildSortOrder();
        public static final String altSortOrder = buildAltSortOrder();
    }

    /**
     * The CallManager and EventBus are fetched from the app container at construction, so the
     * container must exist before any instance is created.
     */
    public ContactsSelectorFragment() {
        App.Companion app = App.companion;
        this.callManager = app.getDiContainer().getCallManager();
        this.eventBus = app.getDiContainer().getEventBus();
    }

    public static ContactsSelectorFragment newInstance() {
        return new ContactsSelectorFragment();
    }

    /**
     * Built-in instances hide the add button, section headers and index bar, and report taps as
     * numbers instead of opening contacts.
     */
    public static ContactsSelectorFragment newBuiltInInstance() {
        Bundle args = new Bundle();
        args.putBoolean("built_in_fragment", true);
        ContactsSelectorFragment frag = new ContactsSelectorFragment();
        frag.setArguments(args);
        return frag;
    }

    public static ContactsSelectorFragment newFavoritesInstance() {
        Bundle args = new Bundle();
        args.putBoolean("show_favorites_contacts", true);
        ContactsSelectorFragment frag = new ContactsSelectorFragment();
        frag.setArguments(args);
        return frag;
    }

    private void setUpRecyclerView(View view) {
        this.contactList = (IndexFastScrollRecyclerView) view.findViewById(R.id.list);
        this.emptyView = view.findViewById(R.id.empty);
        this.contactList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        this.contactList.setAdapter(this.adapter);
        // The divider is inset at the start by the divider margin and at the end by the index bar
        // width, so it does not run under the index bar.
        this.contactList.addItemDecoration(new ContactDividerDecoration(requireContext(),
                (int) getResources().getDimension(R.dimen.recycler_divider_start_margin),
                (int) getResources().getDimension(R.dimen.index_bar_width)));
        registerSelectionListener();
        // initLoader is called only when no saved selection was restored; either way
        // setShowAllContacts has already restarted the loader earlier in onCreateView.
        if (this.selectedPosition == 0) {
            LoaderManager.getInstance(this).initLoader(1, null, this);
        }
    }

    private void setUpSearchView(View view) {
        // Returns early when called from setShowAllContacts inside onCreateView, because getView()
        // is still null then; onCreateView calls this again with the inflated view.
        if (view == null) {
            return;
        }
        SearchView searchView = (SearchView) view.findViewById(R.id.search_text);
        // Finds the platform search view's inner plate by its resource name and gives it a
        // transparent background; the null check covers a missing plate.
        View plate = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        if (plate != null) {
            plate.setBackgroundColor(0);
        }
        // Favorites mode shows neither search nor the add button and does not attach the query
        // listeners.
        if (this.showFavoritesOnly) {
            ViewUtils.hide(searchView);
            ViewUtils.hide(view.findViewById(R.id.add_contact));
            return;
        }
        ViewUtils.show(searchView);
        if (this.builtInFragment) {
            ViewUtils.hide(view.findViewById(R.id.add_contact));
        } else {
            ViewUtils.show(view.findViewById(R.id.add_contact));
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ContactsSelectorFragment.this.onSearchQueryChanged(newText);
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public final boolean onClose() {
                return ContactsSelectorFragment.this.onSearchClosed();
            }
        });
    }

    private boolean onSearchClosed() {
        clearSearch();
        // Returning false lets the SearchView run its default close handling after the search
        // state has been cleared.
        return false;
    }

    private void restartLoaderIfResumed() {
        String str = TAG;
        Log.d(str, "ContactsSelectorFragment.mRestartReloaderTask.run()");
        // Checked again at run time, because the task is posted with a delay and the fragment may
        // have paused before it runs.
        if (isResumed()) {
            Log.d(str, "ContactsSelectorFragment.restartLoader()");
            LoaderManager.getInstance(this).restartLoader(1, null, this);
        }
    }

    private void onAddContactClicked(View view) {
        startActivity(new Intent(getActivity(), InsertNewContactActivity.class).setAction("android.intent.action.INSERT"));
    }

    private void updateIndexBarTextSize() {
        int recyclerViewHeight = this.contactList.getHeight();
        Object[] sections = this.adapter.getSections();
        // Above 35 sections the letter size is scaled to fit the list height. For example, a
        // height of 1800 px with 39 sections gives 1800 / 40 = 45 by integer division, and 45 /
        // 3.0 scaledDensity gives 15; with 35 or fewer sections the size stays 12.
        if (sections.length > 35) {
            float recyclerViewDensity = getResources().getDisplayMetrics().scaledDensity;
            this.contactList.setIndexTextSize((int) ((recyclerViewHeight / (sections.length + 1)) / recyclerViewDensity));
        } else {
            this.contactList.setIndexTextSize(12);
        }
        this.contactList.setIndexBarHighLateTextVisibility(true);
    }

    private void selectNumberAt(int position, boolean forceDialer) {
        // A null number, from a negative position, a detached fragment or a contact without a
        // phone row, places no call.
        String number = getPhoneNumberAt(position);
        if (number == null) {
            return;
        }
        this.callManager.startOutgoingCall(number, true, forceDialer);
    }

    private void resetDetailView() {
        this.interactionListener.onDetailCleared();
        // Null is sent as "no number selected" so the listener can clear its own state.
        if (this.numberSelectedListener != null) {
            this.numberSelectedListener.onNumberSelected(null);
        }
    }

    private String getPhoneNumberAt(int position) {
        String number = null;
        if (position < 0) {
            return null;
        }
        if (getActivity() != null) {
            // The adapter's cursor is moved as a side effect; other code that reads from this
            // cursor moves it to its own position first.
            Cursor cursor = this.adapter.getCursor();
            cursor.moveToPosition(position);
            // In phone-number mode each list row is a phone data row, so its _id matches the phone
            // row itself; otherwise the row is a contact and matches on contact_id. For example,
            // row id 42 gives "contact_id = 42".
            String where = (CallUtils.usePhoneNumbers() ? "_id = " : "contact_id = ") + cursor.getString(cursor.getColumnIndex("_id"));
            Cursor phoneCursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, null, null);
            if (phoneCursor != null && phoneCursor.moveToNext()) {
                // Only the first matching phone row is used, so a contact with several numbers
                // yields just one of them here.
                number = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
            }
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return number;
    }

    private void setShowAllContacts(boolean showAllContacts) {
        this.showFavoritesOnly = !showAllContacts;
        Log.d(TAG, "ContactsSelectorFragment.setActiveContactList(), restartLoader");
        // Restarted so that the new favorites or all-contacts selection takes effect, then the
        // search view is set up again for the new mode.
        LoaderManager.getInstance(this).restartLoader(1, null, this);
        setUpSearchView(getView());
    }

    private void registerSelectionListener() {
        // Built-in instances get no action listener, so their rows do not place calls.
        if (this.builtInFragment) {
            return;
        }
        this.adapter.setOnActionListener(new BaseContactAdapter.OnActionListener() {
            @Override
            public void onSecondaryAction(int position) {
                // The secondary action places the call without forcing the dialer; the primary
                // action below forces it.
                ContactsSelectorFragment.this.selectNumberAt(position, false);
            }

            @Override
            public void onPrimaryAction(int position) {
                ContactsSelectorFragment.this.selectNumberAt(position, true);
            }
        });
    }

    private void updateSearchState() {
        BaseContactAdapter baseContactAdapter = this.adapter;
        boolean visible = false;
        // Section headers and the index bar appear only in full, non-built-in lists with no active
        // search, because filtered or favorites results are not shown with the alphabet index.
        if (!this.builtInFragment && !this.showFavoritesOnly && TextUtils.isEmpty(this.searchQuery)) {
            visible = true;
        }
        baseContactAdapter.setSectionsEnabled(visible);
        IndexFastScrollRecyclerView indexFastScrollRecyclerView = this.contactList;
        if (!this.builtInFragment && !this.showFavoritesOnly && TextUtils.isEmpty(this.searchQuery)) {
            visible = true;
        }
        indexFastScrollRecyclerView.setIndexBarVisibility(visible);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d(TAG, "ContactsSelectorFragment.onLoaderReset()");
        if (loader.getId() == 1) {
            // Drops the adapter's reference, because the loader is about to release this cursor.
            this.adapter.setCursor(null);
        }
    }

    public void onContactsLoaded(Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, "ContactsSelectorFragment.onLoadFinished()");
        if (loader.getId() == 1) {
            updateSearchState();
            this.adapter.setCursor(data);
            // Posted so the size is computed after layout, when the list has its real height.
            this.contactList.post(new Runnable() {
                @Override
                public final void run() {
                    ContactsSelectorFragment.this.updateIndexBarTextSize();
                }
            });
            // An empty result hides the list and shows the empty view; any rows reverse that.
            if (data.getCount() == 0) {
                ViewUtils.hide(this.contactList);
                ViewUtils.show(this.emptyView);
            } else {
                ViewUtils.show(this.contactList);
                ViewUtils.hide(this.emptyView);
            }
            // Reselection runs only in two-pane layouts after a real search change with a
            // non-empty query, so the detail pane follows the filtered results.
            if (this.hasTwoPanes && !TextUtils.isEmpty(this.searchQuery) && this.pendingSelectionRestore) {
                if (data.moveToPosition(this.selectedPosition)) {
                    Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
                    // Column 0 is _id in both projections; the contact URI is built from that id.
                    long selectedId = data.getLong(0);
                    Uri selectedContactUri = Uri.withAppendedPath(contactUri, String.valueOf(selectedId));
                    this.interactionListener.onContactOpened(selectedContactUri);
                } else {
                    // When the remembered position is past the end of the new results, the detail
                    // pane is cleared instead.
                    resetDetailView();
                }
                this.selectedPosition = 0;
                this.pendingSelectionRestore = false;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger2.log(TAG, "ContactsSelectorFragment.onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // The adapter is created in onCreate, which runs before this callback, so it is never null
        // here.
        this.adapter.setActive(true);
        // Registered here and unregistered in onDestroyView.
        this.eventBus.register(this);
        setHasOptionsMenu(true);
    }

    public void onSearchQueryChanged(String query) {
        Log.d("Contacts", "ContactsSelectorFragment.onQueryTextChange()");
        // Empty text is treated as no query, so clearing the box and never typing count as the
        // same state.
        String newQuery = TextUtils.isEmpty(query) ? null : query;
        // Unchanged queries return early without a reload. For example, a null query with "" does
        // nothing, and "ann" followed by "ann" does nothing.
        if (this.searchQuery == null && newQuery == null) {
            return;
        }
        if (this.searchQuery != null && this.searchQuery.equals(newQuery)) {
            return;
        }
        this.searchQuery = newQuery;
        this.adapter.setSearchQuery(newQuery);
        // Lets the next finished load reselect or clear the two-pane detail for the new results.
        this.pendingSelectionRestore = true;
        Log.d(TAG, "ContactsSelectorFragment.onQueryTextChange(), restartLoader");
        LoaderManager.getInstance(this).restartLoader(1, null, this);
    }

    public void clearSearch() {
        // The detail view is reset only if a search was active, so closing an already empty search
        // leaves the detail untouched.
        if (!TextUtils.isEmpty(this.searchQuery)) {
            resetDetailView();
        }
        this.searchQuery = null;
        this.adapter.setSearchQuery(null);
        Log.d(TAG, "ContactsSelectorFragment.onSearchStopped(), restartLoader");
        LoaderManager.getInstance(this).restartLoader(1, null, this);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The listener is built here rather than taken from the host activity, so any host
            // works unless picker mode is on.
            this.interactionListener = new OnContactsInteractionListener() {
                @Override
                public void onDetailCleared() {
                }

                @Override
                public void onContactOpened(Uri contactUri) {
                    if (!ContactsSelectorFragment.this.pickerMode) {
                        Intent intent = new Intent(ContactsSelectorFragment.this.getActivity(), ContactDetailActivity.class);
                        intent.setData(contactUri);
                        ContactsSelectorFragment.this.startActivity(intent);
                        return;
                    }
                    ((ContactPickerActivity) ContactsSelectorFragment.this.getActivity()).onContactPicked(contactUri);
                }
            };
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnContactsInteractionListener");
        }
    }

    /**
     * Must run after onCreateView, because addContactButton is assigned only at the end of it.
     */
    public void setPickerMode(boolean pickerMode) {
        this.pickerMode = pickerMode;
        if (pickerMode) {
            this.addContactButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two-pane flag comes from resources, so it can differ by screen configuration; it
        // enables the reselection logic in onContactsLoaded.
        this.hasTwoPanes = getResources().getBoolean(R.bool.has_two_panes);
        // Created before any view setup, because onCreateView, the recycler setup and the loader
        // callbacks all use it.
        this.adapter = new BaseContactAdapter(this, getActivity(), this);
        if (savedInstanceState != null) {
            this.searchQuery = savedInstanceState.getString("query");
            this.selectedPosition = savedInstanceState.getInt("com.example.android.contactslist.ui.SELECTED_ITEM", 0);
        }
    }

    public void setOnNumberSelectedListener(OnNumberSelectedListener numberSelectedListener) {
        this.numberSelectedListener = numberSelectedListener;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Non-built-in instances replace the host's menu items; in favorites mode the menu is then
        // left empty.
        if (!this.builtInFragment) {
            menu.clear();
            if (!this.showFavoritesOnly) {
                inflater.inflate(R.menu.contact_list_menu, menu);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        Bundle arg = getArguments();
        // The arguments are read before any setup, because the built-in and favorites flags decide
        // how the loader, recycler and search view are configured.
        this.builtInFragment = arg == null ? false : arg.getBoolean("built_in_fragment", false);
        setShowAllContacts(arg == null || !arg.getBoolean("show_favorites_contacts", false));
        setUpRecyclerView(view);
        setUpSearchView(view);
        // Assigned after both setup calls, so setPickerMode only works once this method has
        // returned.
        this.addContactButton = view.findViewById(R.id.add_contact);
        this.addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ContactsSelectorFragment.this.onAddContactClicked(view2);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult2(int requestCode, Intent data) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            // Opening the filter screen does not consume the event; the superclass result is still
            // returned.
            startActivity(new Intent(getActivity(), ContactsFilterActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        Logger2.log(TAG, "ContactsSelectorFragment.onPause()");
        super.onPause();
        // Cancels the delayed restart posted in onResume.
        this.handler.removeCallbacks(this.restartLoaderTask);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String str = TAG;
        Log.d(str, "ContactsSelectorFragment.onCreateLoader()");
        // Only loader id 1 is used; any other id is a programming error and throws.
        if (id != 1) {
            String str2 = "onCreateLoader - incorrect ID provided (" + id + ")";
            Log.e(str, str2);
            throw new IllegalArgumentException(str2);
        } else {
            // With a query, the encoded text is appended to the filter URI. For example, "ann b"
            // becomes ".../ann%20b"; without a query the plain contacts URI is used.
            Uri contentUri = this.searchQuery == null ? ContactsQuery.contactsUri : Uri.withAppendedPath(ContactsQuery.filterUri, Uri.encode(this.searchQuery));
            // The alternative-names setting switches the projection and the sort key together, so
            // names and sort order always match.
            boolean showAlternatePhoneticNames = App.companion.getDiContainer().getSettingsRepository().isAlternativeNamesEnabled();
            String[] projection = showAlternatePhoneticNames ? ContactsQuery.altProjection : ContactsQuery.projection;
            String selection = this.showFavoritesOnly ? ContactsQuery.selectionFavorites : ContactsQuery.selectionAll;
            // Both branches pass null, since ContactsQuery.selectionArgs is null; the selections
            // contain no placeholders.
            String[] selectionArgs = this.showFavoritesOnly ? ContactsQuery.selectionArgs : null;
            String sortOrder = showAlternatePhoneticNames ? ContactsQuery.altSortOrder : ContactsQuery.sortOrder;
            return new CursorLoader(getActivity(), contentUri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Built-in mode marks the row and reports its number; it never opens the contact screen.
        if (this.builtInFragment) {
            this.adapter.setSelectedPosition(position);
            if (this.numberSelectedListener == null) {
                return;
            }
            String number = getPhoneNumberAt(position);
            if (number == null) {
                return;
            }
            this.numberSelectedListener.onNumberSelected(number);
            return;
        }
        BaseContactAdapter baseContactAdapter = this.adapter;
        Cursor cursor = baseContactAdapter.getCursor();
        cursor.moveToPosition(position);
        // Uses the id in column 0 and the lookup key in column 1 to build a lookup URI for the
        // contact.
        long contactId = cursor.getLong(0);
        Uri selectedContactUri = ContactsContract.Contacts.getLookupUri(contactId, cursor.getString(1));
        this.interactionListener.onContactOpened(selectedContactUri);
    }

    @Override
    public void onResume() {
        Logger2.log(TAG, "ContactsSelectorFragment.onResume()");
        super.onResume();
        if (isResumed()) {
            // The loader restart is delayed 3000 ms after resume; onPause removes it if the
            // fragment pauses sooner.
            this.handler.postDelayed(this.restartLoaderTask, 3000L);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "ContactsSelectorFragment.onStart()");
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onActivityCreated.
        this.eventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // All finished loads are handled by onContactsLoaded, which ignores loaders other than id
        // 1.
        onContactsLoaded(loader, data);
    }
}
