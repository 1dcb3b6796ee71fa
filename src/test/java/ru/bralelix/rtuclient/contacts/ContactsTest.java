/*
 * Drives the app end to end under Robolectric against an RtuServer started for each test and a
 * provider registered by ContactsProviderStandIn.register(). Each test signs in through the login
 * screen, may run the contacts sync adapter the way the system would, and then checks the address
 * book through the ContentResolver, the app's screens, or the server's store of alice's contacts.
 * signIn, sync and contactScreen are the shared steps. sync needs an account returned by signIn,
 * and contactScreen needs a signed-in app. Sign-in, syncing and list loading all finish
 * asynchronously, so await drives the main looper until each expected state holds.
 */
package ru.bralelix.rtuclient.contacts;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import app.imageloader.CallUtils;
import app.testing.JniRobolectricTestRunner;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBinder;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.integration.CallActionsHandler;
import ru.bralelix.rtuclient.sync.RtuClientContactsSyncAdapterService;
import ru.bralelix.rtuclient.ui.ContactDetailActivity;
import ru.bralelix.rtuclient.ui.ContactPickerActivity;
import ru.bralelix.rtuclient.ui.ContactsFilterActivity;
import ru.bralelix.rtuclient.ui.DialerFragment;
import ru.bralelix.rtuclient.ui.InsertNewContactActivity;
import ru.bralelix.rtuclient.ui.PhoneActivity;
import ru.bralelix.rtuclient.ui.auth.LoginActivity;
import ru.bralelix.rtuclient.ui.widgets.NumbersEditorLayout;
import stubs.contactsprovider.ContactsProviderStandIn;
import stubs.rtuserver.RtuServer;
import stubs.rtuserver.Store;

/** Contacts through the app: alice signed in, her server contacts synced into the address book. */
@RunWith(JniRobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Started fresh in start() and stopped in stop(); tests read and change its user records
     * directly.
     */
    private RtuServer server;
    /**
     * The application's resolver, through which queries reach the provider registered in start().
     */
    private ContentResolver resolver;

    /**
     * Port 0 lets the server pick a free port, which is read back later through server.port().
     * Permissions are granted and the provider registered before any screen is built or any query
     * runs.
     */
    @Before
    public void start() throws Exception {
        server = RtuServer.start(0, new File("target/rtu-cert/server.p12"), "changeit");
        server.user("alice").maxTerminals = 2; // a free slot: sign-in needs no terminal takeover
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CallUtils.getRequiredPermissions());
        ContactsProviderStandIn.register();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void stop() {
        // Stops this test's server so the next test starts against a fresh one.
        server.stop();
    }

    /**
     * Polls up to 200 rounds. Each round advances the main looper by 100 ms of simulated time,
     * running posted and delayed work, then sleeps 20 ms of real time so background threads can
     * progress. The final assertTrue checks once more, so a condition that turns true in the last
     * round still passes; otherwise the test fails after about 4 s of real sleeping.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Fills the login form with alice's credentials and the server's actual port, then taps OK.
     * Sign-in counts as done once the SIP account LiveData holds a value. The returned account is
     * the first one of the app's account type, and [0] throws if none was added.
     */
    private Account signIn() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText("alice");
        ((EditText) login.findViewById(R.id.etNewPassword)).setText("alice-pass1");
        ((EditText) login.findViewById(R.id.etServer)).setText("localhost:" + server.port());
        ((EditText) login.findViewById(R.id.etDomain)).setText("rtu.test");
        login.findViewById(R.id.btnOk).performClick();
        await(() -> App.Companion.getDiContainer().getSipAccountRepository().getSipAccountLiveData().getValue() != null);
        return AccountManager.get(login).getAccountsByType(login.getString(R.string.account_type))[0];
    }

    /** What the sync framework does: binds the sync adapter service and starts a contacts sync. */
    private Account signInAndSync() throws Exception {
        return sync(signIn());
    }

    /**
     * Binds the sync adapter service directly and calls startSync as the system sync manager
     * would, then waits until onFinished fires. The same account is returned so syncs can be
     * chained, as in sync(sync(account)).
     */
    private Account sync(Account account) throws Exception {
        // Counted down by onFinished; the await below waits for it to reach zero.
        CountDownLatch finished = new CountDownLatch(1);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(RtuClientContactsSyncAdapterService.class)
                .create().get().onBind(new Intent("android.content.SyncAdapter")));
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the adapter answers the system's sync manager only
        // Heartbeats are ignored and the SyncResult is not inspected; only the finish signal
        // matters here.
        adapter.startSync(new ISyncContext.Stub() {
            public void sendHeartbeat() {
            }

            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, ContactsContract.AUTHORITY, account, new Bundle());
        await(() -> finished.getCount() == 0);
        return account;
    }

    /**
     * Collects column 0 of every remaining row as a string and then closes the cursor, so callers
     * pass a fresh cursor and must not use it afterwards. It also serves number columns, as in
     * numbersOf.
     */
    private List<String> names(Cursor cursor) {
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) names.add(cursor.getString(0));
        cursor.close();
        return names;
    }

    @Test
    public void aSyncBringsTheServersContactsIntoTheAddressBook() throws Exception {
        Account account = signInAndSync();
        // Sorting by SORT_KEY_PRIMARY makes the order deterministic, with Bob Builder before
        // Carol.
        assertEquals(List.of("Bob Builder", "Carol"), names(resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY)));
        // The account_type filter keeps only the phone row of the raw contact the sync wrote under
        // alice's account.
        assertEquals(List.of("74951110002"), names(resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, "display_name = ? AND account_type = ?",
                new String[]{"Bob Builder", account.type}, null)));
    }

    /** The names the list shows, row by row. */
    private static List<String> shown(RecyclerView list) {
        // Reads only the rows currently attached as children, meaning what is laid out, not every
        // adapter item.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void theListShowsTheSyncedContactsAndASearchByNameOrByDigitsNarrowsIt() throws Exception {
        signInAndSync();
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.list);
        await(() -> shown(list).equals(List.of("Builder Bob", "Carol"))); // family name first: the display-name setting's default
        SearchView search = picker.findViewById(R.id.search_text);
        // With submit set to false the text only changes; the list is expected to narrow on the
        // text change alone.
        search.setQuery("bob", false);
        await(() -> shown(list).equals(List.of("Builder Bob")));
        // Digits match inside a number: 3330003 sits in the middle of Carol's 74953330003, not at
        // its start.
        search.setQuery("3330003", false);
        await(() -> shown(list).equals(List.of("Carol")));
    }

    @Test
    public void digitsTypedOnTheDialPadFindAContactWhoseNumberStartsWithABracket() throws Exception {
        // No sync runs; the contact found later comes only from the local insert below.
        signIn();
        // The stored number starts with a bracket and contains spaces and dashes, so a match on
        // 444 has to look past that formatting.
        contactScreen(new Intent(Intent.ACTION_INSERT), "Dave", "(495) 444-00-04");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialerFragment dialer = new DialerFragment();
        // commitNow makes the fragment's view exist before the next line reads it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dialer).commitNow();
        ((EditText) dialer.requireView().findViewById(R.id.edNumber)).setText("444");
        RecyclerView list = dialer.requireView().findViewById(R.id.contacts);
        // Passes once the list is visible with exactly one match, the Dave contact.
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aContactOfTheServersFavoriteGroupShowsUnderFavorites() throws Exception {
        signInAndSync();
        // visible() attaches the window so the bottom navigation and its fragments lay out.
        PhoneActivity main = Robolectric.buildActivity(PhoneActivity.class).setup().visible().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.bot_nav_favorites);
        // The fragment tagged f0 appears some time after the tab change, so its presence is
        // awaited before its view is read.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("f0") != null);
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.list);
        // Only Bob is expected here, although Carol was synced too.
        await(() -> shown(list).equals(List.of("Builder Bob")));
    }

    @Test
    public void theContactsTabsFilterScreenLabelsItsSwitches() throws Exception {
        signIn();
        PhoneActivity main = Robolectric.buildActivity(PhoneActivity.class).setup().visible().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.bot_nav_contacts);
        // Waiting until the fragment's menu is visible ensures menu_filter exists before it is
        // clicked.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("f2") != null && main.getSupportFragmentManager().findFragmentByTag("f2").isMenuVisible());
        shadowOf(main).clearNextStartedActivities(); // the main screen sign-in started
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactsFilterActivity.class.getName(), started.getComponent().getClassName());
        // Built from the captured intent so the filter screen receives whatever the contacts tab
        // put into it.
        Activity filter = Robolectric.buildActivity(ContactsFilterActivity.class, started).setup().get();
        List<String> labels = new ArrayList<>();
        for (int id : new int[]{R.id.all_contacts, R.id.phone_contacts, R.id.main_office, R.id.region_office, R.id.freelancers})
            labels.add(((TextView) filter.findViewById(id)).getText().toString());
        assertEquals(List.of("All contacts", "Phone contacts", "Main office", "Regional office", "Freelancers"), labels);
    }

    @Test
    public void thePickerReturnsTheChosenNumberToItsCaller() throws Exception {
        signInAndSync();
        // The request code extra must come back unchanged in the result, which the last assertion
        // checks.
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class,
                new Intent().putExtra("CHOOSE_CONTACT_REQUEST_CODE_EXTRA", 102)).setup().get();
        RecyclerView list = picker.findViewById(R.id.list);
        await(() -> shown(list).size() == 2);
        // Row 1 is Carol, the second name in sorted order, so her number is returned.
        list.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("74953330003", shadowOf(picker).getResultIntent().getStringExtra("CONTACT_NUMBER_EXTRA"));
        assertEquals(102, shadowOf(picker).getResultIntent().getIntExtra("CHOOSE_CONTACT_REQUEST_CODE_EXTRA", 0));
    }

    /**
     * Opens InsertNewContactActivity with the given intent: ACTION_INSERT for a new contact, or
     * ACTION_VIEW on a data row URI to edit one. It sets the first name, fills the number fields
     * in order and taps save. The editor must already offer at least numbers.length fields, or
     * get(i) throws. The screen is returned so callers can check isFinishing or a shown dialog.
     */
    private InsertNewContactActivity contactScreen(Intent intent, String name, String... numbers) {
        InsertNewContactActivity screen = Robolectric.buildActivity(InsertNewContactActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.edFirstName)).setText(name);
        List<EditText> fields = ((NumbersEditorLayout) screen.findViewById(R.id.neNumbers)).getAllViews();
        for (int i = 0; i < numbers.length; i++) fields.get(i).setText(numbers[i]);
        screen.findViewById(R.id.bt_save).performClick();
        return screen;
    }

    private List<String> numbersOf(String name) {
        // Sorting by number fixes the order for list comparisons; a name with no rows yields an
        // empty list.
        return names(resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                "display_name = ?", new String[]{name}, ContactsContract.CommonDataKinds.Phone.NUMBER));
    }

    @Test
    public void aContactIsCreatedWithTwoNumbersEditedAndDeleted() throws Exception {
        signIn();
        // Saving a valid contact finishes the screen.
        assertTrue(contactScreen(new Intent(Intent.ACTION_INSERT), "Dave", "74954440004", "74954440005").isFinishing());
        assertEquals(List.of("74954440004", "74954440005"), numbersOf("Dave"));

        // Finds the data row id of the first number and builds the edit URI from it.
        Cursor main = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.Data._ID},
                "data1 = ?", new String[]{"74954440004"}, null);
        assertTrue(main.moveToFirst());
        Intent edit = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/" + main.getLong(0)));
        main.close();
        // Renames Dave to David and replaces the second number while keeping the first, so no rows
        // remain under the old name.
        contactScreen(edit, "David", "74954440004", "74954440006");
        assertEquals(List.of(), numbersOf("Dave"));
        assertEquals(List.of("74954440004", "74954440006"), numbersOf("David"));

        // Reopens the same data row to use its delete button; the result intent then carries
        // flag=deleted.
        InsertNewContactActivity screen = Robolectric.buildActivity(InsertNewContactActivity.class, edit).setup().get();
        screen.findViewById(R.id.btDelete).performClick();
        assertEquals("deleted", shadowOf(screen).getResultIntent().getStringExtra("flag"));
        assertEquals(List.of(), numbersOf("David"));
    }

    @Test
    public void contactsCreatedHereReachTheServerOnceAndOneDeletedBeforeTheSyncLeaves() throws Exception {
        Account account = signIn();
        // All three contacts exist only locally; no sync runs until Frank has been deleted.
        contactScreen(new Intent(Intent.ACTION_INSERT), "Dave", "74954440004");
        contactScreen(new Intent(Intent.ACTION_INSERT), "Eve", "74954440005");
        contactScreen(new Intent(Intent.ACTION_INSERT), "Frank", "74954440006");
        Cursor frank = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.Data._ID},
                "data1 = ?", new String[]{"74954440006"}, null);
        assertTrue(frank.moveToFirst());
        Intent open = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, frank.getLong(0)));
        frank.close();
        // Frank is deleted before any sync, so he must never reach the server.
        Robolectric.buildActivity(InsertNewContactActivity.class, open).setup().get().findViewById(R.id.btDelete).performClick();
        // Runs two syncs in a row. If the second uploaded Dave or Eve again, the server's numbers
        // would show duplicates.
        sync(sync(account));
        List<String> onServer = new ArrayList<>();
        for (Store.Contact c : server.user("alice").contacts.values()) onServer.add(c.number);
        // Two numbers came from the server and two were created here; Frank's is absent and none
        // repeats.
        assertEquals(List.of("74951110002", "74953330003", "74954440004", "74954440005"), onServer);
        // Four raw contacts: the two synced ones plus Dave and Eve.
        assertEquals(4, resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null).getCount());
        // Dave still has a single number after both syncs.
        assertEquals(List.of("74954440004"), numbersOf("Dave"));
    }

    @Test
    public void aContactWithoutANameOrCompanyIsRefused() throws Exception {
        signIn();
        // An empty first name, even with a number given, must be refused.
        InsertNewContactActivity screen = contactScreen(new Intent(Intent.ACTION_INSERT), "", "74954440004");
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.empty_name_or_company_error_string),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No sync ran, so a count of zero raw contacts shows the refused contact was never
        // inserted.
        assertEquals(0, resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void aCallActionOnASyncedContactsRowInTheContactsAppStartsACallForItsNumber() throws Exception {
        signInAndSync();
        // The call action mime type comes from the app's resources, and the sync is expected to
        // have written a data row of that type for Bob.
        String callAction = RuntimeEnvironment.getApplication().getString(R.string.mime_type_call_action);
        Cursor row = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data._ID},
                "mimetype = ? AND display_name = ?", new String[]{callAction, "Bob Builder"}, null);
        assertTrue(row.moveToFirst());
        // Pairs the data row URI with that mime type, so the intent resolves to the call action
        // handler.
        Intent action = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, row.getLong(0)), callAction);
        row.close();
        // The handler finishes at once; the call appears asynchronously, hence the await that
        // follows.
        assertTrue(Robolectric.buildActivity(CallActionsHandler.class, action).setup().get().isFinishing());
        await(() -> App.Companion.getDiContainer().getCallManager().getCurrentCall() != null);
        assertEquals("74951110002", App.Companion.getDiContainer().getCallManager().getCurrentCall().getPeerAddress());
    }

    @Test
    public void aSyncedContactOpensOnItsDetailScreenWithItsNumber() throws Exception {
        signInAndSync();
        Cursor bob = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY}, "display_name = ?", new String[]{"Bob Builder"}, null);
        assertTrue(bob.moveToFirst());
        // Opens the contact by a lookup URI built from its _ID and LOOKUP_KEY.
        Intent open = new Intent().setData(ContactsContract.Contacts.getLookupUri(bob.getLong(0), bob.getString(1)));
        bob.close();
        ContactDetailActivity screen = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
        ListView details = screen.findViewById(R.id.contact_details_list);
        // The details load asynchronously; exactly one row is expected, Bob's single number.
        await(() -> details.getAdapter().getCount() == 1);
        assertEquals("Bob Builder", ((TextView) screen.findViewById(R.id.contact_name)).getText().toString());
        // getView with a null convert view builds a fresh row from the adapter, whether or not the
        // ListView has laid out its children.
        View row = details.getAdapter().getView(0, null, details);
        assertEquals("74951110002", ((TextView) row.findViewById(R.id.detail_value)).getText().toString());
    }

    @Test
    public void aServerContactWithAPhotoLinkSyncsAndAnEditedTitleReplacesItsOldOne() throws Exception {
        // Carol's server vCard is replaced before sign-in, so the first sync imports a title and a
        // photo URI. The vcard field holds Base64-encoded text.
        server.user("alice").contacts.get("ct-alice-carol").vcard = Base64.getEncoder().encodeToString(("BEGIN:VCARD\r\nVERSION:3.0\r\n"
                + "FN:Carol\r\nTITLE:Engineer\r\nTEL:74953330003\r\nPHOTO;VALUE=uri:http://rtu.test/photos/carol.png\r\nEND:VCARD\r\n").getBytes(UTF_8));
        Account account = signInAndSync();
        Cursor carol = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.Data._ID},
                "data1 = ?", new String[]{"74953330003"}, null);
        assertTrue(carol.moveToFirst());
        Intent edit = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, carol.getLong(0)));
        carol.close();
        // Opens Carol's phone data row for editing and changes only the title.
        InsertNewContactActivity screen = Robolectric.buildActivity(InsertNewContactActivity.class, edit).setup().get();
        ((EditText) screen.findViewById(R.id.edHeldPost)).setText("Manager");
        screen.findViewById(R.id.bt_save).performClick();
        // Syncing again is what uploads the edit.
        sync(account);
        // The MIME decoder tolerates line breaks in the Base64 text, which the basic decoder
        // rejects.
        String vcard = new String(Base64.getMimeDecoder().decode(server.user("alice").contacts.get("ct-alice-carol").vcard), UTF_8);
        // The vCard text doubles as the failure message. The old title must be gone, not kept
        // beside the new one.
        assertTrue(vcard, vcard.contains("TITLE:Manager") && !vcard.contains("Engineer"));
    }
}
