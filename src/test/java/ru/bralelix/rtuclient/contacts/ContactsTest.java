package ru.bralelix.rtuclient.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.widget.EditText;
import app.imageloader.CallUtils;
import app.testing.ContactsProviderStandIn;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.sync.RtuClientContactsSyncAdapterService;
import ru.bralelix.rtuclient.ui.auth.LoginActivity;
import stubs.rtuserver.RtuServer;

/** Contacts through the app: alice signed in, her server contacts synced into the address book. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private RtuServer server;
    private ContentResolver resolver;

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
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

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
        Account account = signIn();
        CountDownLatch finished = new CountDownLatch(1);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(RtuClientContactsSyncAdapterService.class)
                .create().get().onBind(new Intent("android.content.SyncAdapter")));
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the adapter answers the system's sync manager only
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

    private List<String> names(Cursor cursor) {
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) names.add(cursor.getString(0));
        cursor.close();
        return names;
    }

    @Test
    public void aSyncBringsTheServersContactsIntoTheAddressBook() throws Exception {
        Account account = signInAndSync();
        assertEquals(List.of("Bob Builder", "Carol"), names(resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY)));
        assertEquals(List.of("74951110002"), names(resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, "display_name = ? AND account_type = ?",
                new String[]{"Bob Builder", account.type}, null)));
    }
}
