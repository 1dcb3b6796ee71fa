/*
 * Drives the app end to end under Robolectric against a local RTU test server started for each
 * test. Every test signs in through the login screen, waits until the messaging account exists,
 * and opens the chat screen through the main screen. It then checks three things: what the message
 * list shows, what the event database holds, and, for the push token, what the server store
 * recorded. Calls must come in this order: start, then signIn, then openChat, because each one
 * sets fields the next one reads. await advances the main looper between checks, so queued UI work
 * and callbacks can run.
 */
package ru.bralelix.rtuclient.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import app.imageloader.CallUtils;
import app.sip2.Call;
import app.sip2.CallInfo;
import app.sip2.Session;
import app.sip2.SipFactory;
import app.testing.JniRobolectricTestRunner;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.bralelix.rtu.im.db.EventDatabase;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.gcm.CloudMessagingReceiver;
import ru.bralelix.rtuclient.ui.ChatActivity;
import ru.bralelix.rtuclient.ui.PhoneActivity;
import ru.bralelix.rtuclient.ui.auth.LoginActivity;
import stubs.contactsprovider.ContactsProviderStandIn;
import stubs.rtuserver.RtuServer;

/** The chat with a contact over the IM stand-in, and the push messages, as the app runs them. */
@RunWith(JniRobolectricTestRunner.class)
public class ChatTest {
    /**
     * Replaced in every start() and stopped in stop(); signIn types its port() into the login
     * screen's server field.
     */
    private RtuServer server;
    /**
     * The last activity intent seen after sign-in, which is the main screen. It is kept across
     * openChat calls because a second call may find no new started activity, and then it reuses
     * this one.
     */
    private Intent mainScreen;
    /**
     * Kept, like phone, so the camera tests can pause and stop every open screen, as when the app
     * goes to the background.
     */
    private ActivityController<LoginActivity> login;
    private ActivityController<PhoneActivity> phone;

    @Before
    public void start() throws Exception {
        // A new server for each test, so one test's server state starts fresh; the IM history, as
        // the row() comment notes, can still carry over.
        server = RtuServer.start(0, new File("target/rtu-cert/server.p12"), "changeit");
        // Grants the permissions from CallUtils.getRequiredPermissions before any screen starts,
        // so the screens find them already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CallUtils.getRequiredPermissions());
        ContactsProviderStandIn.register(); // the main screen's contacts tabs read the address book
        // one folder for every test: the file provider keeps the first root it maps
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "external").toAbsolutePath());
    }

    @After
    public void stop() {
        // Stops this test's server so the next test's start() can run its own.
        server.stop();
    }

    /**
     * Polls the condition up to 200 times. Each round runs 100 ms of main-looper time and then
     * sleeps 20 ms of real time, which lets background threads move on. The limit is therefore
     * about 4 s of real time plus the checks themselves.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a timeout shows up as a failed assertion and not as
        // a silent return.
        assertTrue(done.getAsBoolean());
    }

    private void signIn(String user, String password) throws InterruptedException {
        // setup() takes the login activity through create, start and resume, so its fields exist
        // before they are filled in.
        login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.etUserName)).setText(user);
        ((EditText) login.get().findViewById(R.id.etNewPassword)).setText(password);
        ((EditText) login.get().findViewById(R.id.etServer)).setText("localhost:" + server.port());
        ((EditText) login.get().findViewById(R.id.etDomain)).setText("rtu.test");
        // Starts sign-in; its work goes on asynchronously and only progresses while await idles
        // the looper.
        login.get().findViewById(R.id.btnOk).performClick();
        // Sign-in counts as finished once the DI container holds a messaging account, because the
        // chat tests need that account.
        await(() -> App.Companion.getDiContainer().getMessagingAccountRepository().getMessagingAccount() != null);
    }

    /** Opens the chat with this number from the main screen that sign-in opened. */
    private ActivityController<ChatActivity> openChat(String number) throws InterruptedException {
        // Drains the queue of started activities and keeps the last one, which is the main screen
        // that sign-in opened.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            mainScreen = next;
        }
        // Opens the main screen again with EXTRA_PHONE set to the number; opening it this way must
        // start the chat, as the next lines check.
        phone = Robolectric.buildActivity(PhoneActivity.class, new Intent(mainScreen).putExtra("EXTRA_PHONE", number)).setup();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails right away if the main screen started anything other than the chat.
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, chat).setup();
        // The chat's progress view goes to GONE when its message list has loaded; tests that read
        // rows before this point could miss them.
        await(() -> controller.get().findViewById(R.id.message_progress).getVisibility() == View.GONE);
        return controller;
    }

    /**
     * The row of the chat that shows this text, once there is one. (The IM stand-in keeps what
     * earlier tests sent, and a session that comes online loads the recent history, so rows are
     * found by what they show.)
     */
    private View row(ChatActivity chat, String text) throws InterruptedException {
        // Waits until some row shows the text.
        await(() -> position(chat, text) >= 0);
        ListView list = chat.findViewById(R.id.lvMessages);
        // Builds a new view for that position (convertView null), so the result is not one of the
        // list's child views.
        return list.getAdapter().getView(position(chat, text), null, list);
    }

    private int position(ChatActivity chat, String text) {
        ListView list = chat.findViewById(R.id.lvMessages);
        // Builds a view for each adapter position so that rows scrolled off screen are searched
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView message = list.getAdapter().getView(i, null, list).findViewById(R.id.tvMessage);
            // Skips rows with no tvMessage view or with that view hidden, such as call or image
            // rows, and returns the first visible exact match.
            if (message != null && message.getVisibility() == View.VISIBLE && text.equals(message.getText().toString())) {
                return i;
            }
        }
        // -1 means no row shows this text yet; row() polls on this value.
        return -1;
    }

    /** The status icon of the row that shows this text (0 while there is none). */
    private int statusIcon(ChatActivity chat, String text) {
        // Looks the row up again on every call, so a poll inside await sees the latest status.
        int position = position(chat, text);
        if (position < 0) {
            return 0;
        }
        ListView list = chat.findViewById(R.id.lvMessages);
        ImageView status = list.getAdapter().getView(position, null, list).findViewById(R.id.ivStatus);
        // Compares by the resource id the drawable was created from, so callers can match it
        // against R.drawable.ic_sent or ic_read.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
        // Sends the text through the send button, as a user would.
        chat.findViewById(R.id.btnSend).performClick();
    }

    /**
     * Counts the event database rows that match the selection; a null selection counts every row,
     * which the delete-log test uses to check that nothing is left.
     */
    private int rows(String selection, String... args) {
        // try-with-resources closes the cursor, even when getCount throws.
        try (Cursor c = EventDatabase.query(RuntimeEnvironment.getApplication(), null, selection, args, null)) {
            return c.getCount();
        }
    }

    /** Waits for the chat's two call rows and checks the first by a long click. */
    private ListView firstOfTwoCallsChecked(ActivityController<ChatActivity> chat) throws InterruptedException {
        ListView list = chat.get().findViewById(R.id.lvMessages);
        // Exactly two rows are expected: the two missed calls logged by logMissedCalls.
        await(() -> list.getAdapter().getCount() == 2);
        // A long click on row 0 starts selection, with only the first call row checked.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        return list;
    }

    /** Two missed calls from this number in the call log, the second a little later. */
    private void logMissedCalls(String number) throws InterruptedException {
        // The address of the signed-in user, which the incoming calls are sent to.
        CallInfo me = SipFactory.createAddress("rtu.test", "", "bob");
        for (int i = 0; i < 2; i++) {
            Call call = SipFactory.createIncomingCall(me, number, SipFactory.createOptions());
            // The status is set before the call is logged, so the log stores each call as missed.
            call.setCallStatus(Session.CallStatus.MISSED);
            Thread.sleep(5); // each call a later time than the one before
            // Goes through the app's own call log repository, so the chat reads these calls the
            // same way it reads real ones.
            App.Companion.getDiContainer().getCallLogRepository().addNewCall(SipFactory.createSession(call));
        }
    }

    @Test
    public void aTextSentFromTheChatIsSentAndIsThereWhenTheChatOpensAgain() throws Exception {
        // Sends a text, waits for the sent icon, closes the chat completely, then reopens it; the
        // row and its icon must come back from stored history.
        signIn("bob", "bob-pass22");
        ActivityController<ChatActivity> chat = openChat("74951110001");
        type(chat.get(), "hello alice");
        await(() -> statusIcon(chat.get(), "hello alice") == R.drawable.ic_sent);
        chat.pause().stop().destroy();

        ActivityController<ChatActivity> again = openChat("74951110001");
        row(again.get(), "hello alice");
        assertEquals(R.drawable.ic_sent, statusIcon(again.get(), "hello alice"));
    }

    @Test
    public void aMessageToTheOwnLoginArrivesAsIncomingAndBothAreMarkedRead() throws Exception {
        signIn("bob", "bob-pass22");
        ActivityController<ChatActivity> chat = openChat("74951110002");
        type(chat.get(), "note to self");

        // The same text must also arrive as an incoming row with is_new=0, meaning it is already
        // marked read, while exactly one outgoing row exists (the check below).
        await(() -> rows("incoming=1 AND is_new=0 AND message_text=?", "note to self") == 1);
        await(() -> statusIcon(chat.get(), "note to self") == R.drawable.ic_read);
        assertEquals(1, rows("incoming=0 AND message_text=?", "note to self"));
    }

    @Test
    public void aDeletedMessageAndThenTheDeletedLogLeaveTheChatEmpty() throws Exception {
        signIn("bob", "bob-pass22");
        ActivityController<ChatActivity> chat = openChat("74951110001");
        type(chat.get(), "one");
        type(chat.get(), "two");
        // Both texts must be confirmed as sent before deleting, so the delete does not race the
        // send.
        await(() -> statusIcon(chat.get(), "one") == R.drawable.ic_sent && statusIcon(chat.get(), "two") == R.drawable.ic_sent);

        ListView list = chat.get().findViewById(R.id.lvMessages);
        // Long-clicks the row that shows "one" at its real position, since history from earlier
        // tests can shift rows.
        list.getOnItemLongClickListener().onItemLongClick(list, row(chat.get(), "one"), position(chat.get(), "one"), 0);
        chat.get().findViewById(R.id.edit_delete).performClick();
        // Confirms the delete question in the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row must be gone from both the list and the database; "two" must stay.
        await(() -> position(chat.get(), "one") < 0 && rows("message_text=?", "one") == 0);
        row(chat.get(), "two");

        // The remove-log menu item deletes the whole conversation after a second confirmation; the
        // chat then finishes because nothing is left to show.
        chat.get().onOptionsItemSelected(new RoboMenuItem(R.id.item_remove_log));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> rows(null) == 0);
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void aCheckedCallRowIsDeletedAloneFromTheCallLog() throws Exception {
        signIn("bob", "bob-pass22");
        // The two call rows are the only rows in this chat, so firstOfTwoCallsChecked can wait for
        // a count of 2.
        logMissedCalls("1005");
        ActivityController<ChatActivity> chat = openChat("1005");
        ListView list = firstOfTwoCallsChecked(chat);
        chat.get().findViewById(R.id.edit_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        // The call log keeps its entry for this number with one call left; only the checked call
        // was removed.
        assertEquals(1, App.Companion.getDiContainer().getCallLogRepository().getCallLogs().get(0).getCalls().size());
    }

    @Test
    public void aCheckedRowsViewReusedForAnotherRowLeavesTheCheckedRowChecked() throws Exception {
        signIn("bob", "bob-pass22");
        logMissedCalls("1006");
        ActivityController<ChatActivity> chat = openChat("1006");
        ListView list = firstOfTwoCallsChecked(chat);

        // Passes row 0's view as convertView for position 1, the way a ListView reuses views while
        // scrolling. The check state must follow positions, not views.
        list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list); // scrolled: row 0's view shows row 1
        assertTrue(list.getCheckedItemPositions().get(0));
        assertFalse(list.getCheckedItemPositions().get(1));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        signIn("bob", "bob-pass22");
        ActivityController<ChatActivity> chat = openChat("74951110001");
        // The send button starts disabled while the input is empty.
        assertFalse(chat.get().findViewById(R.id.btnSend).isEnabled());

        // Clicks it anyway; no database row with empty text may appear.
        type(chat.get(), "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows("message_text=?", ""));
    }

    @Test
    public void aPhotoFromTheCameraGoesOutInChunksAndShowsItsThumbnail() throws Exception {
        signIn("bob", "bob-pass22");
        ActivityController<ChatActivity> chat = openChat("74951110001");
        chat.get().findViewById(R.id.btnAttach).performClick();
        // The attach button starts a chooser for a result.
        ShadowActivity.IntentForResult picker = shadowOf(chat.get()).getNextStartedActivityForResult();
        // The chooser's first initial intent is the camera, which carries its output target in the
        // "output" extra.
        Intent camera = (Intent) picker.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = camera.getParcelableExtra("output");
        // The output is a content URI, not a file URI, so fileOf maps it back to a file.
        assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
        File photo = new File(fileOf(output));

        // The app goes to the background while the camera runs, and comes back with the photo.
        for (ActivityController<?> screen : List.of(chat, phone, login)) {
            // Pauses and stops all three screens, so the chat must come back through start and
            // resume as it does after the camera.
            screen.pause().stop();
        }
        Bitmap bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same picture on every run. Random opaque pixels do not compress
        // well, so the JPEG at quality 100 is large enough for the size check below.
        Random random = new Random(1);
        for (int y = 0; y < 800; y++) {
            for (int x = 0; x < 800; x++) {
                bitmap.setPixel(x, y, random.nextInt() | 0xff000000);
            }
        }
        // The folder may not exist yet in target/external.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        chat.start();
        // The result intent is null because the camera writes to the output URI; the app must find
        // the photo there.
        shadowOf(chat.get()).receiveResult(picker.intent, Activity.RESULT_OK, null);
        chat.resume();

        // Waits for one event row for this file with event_type 1, completed 2, size over 102400
        // bytes and downloaded equal to size; that means the whole file went out.
        await(() -> rows("event_type=1 AND completed=2 AND size>102400 AND downloaded=size AND filename=?", photo.getPath()) == 1);
        try (Cursor c = EventDatabase.query(RuntimeEnvironment.getApplication(), new String[]{"preview"}, "filename=?", new String[]{photo.getPath()}, null)) {
            c.moveToFirst();
            // The stored preview must decode to a bitmap 64 pixels wide.
            assertEquals(64, BitmapFactory.decodeByteArray(c.getBlob(0), 0, c.getBlob(0).length).getWidth());
        }
        ListView list = chat.get().findViewById(R.id.lvMessages);
        await(() -> {
            // Only the list's current child views are checked, so the thumbnail has to be actually
            // laid out and visible with a bitmap loaded.
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView image = list.getChildAt(i).findViewById(R.id.ivImage);
                if (image != null && image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aCameraPickThatLeftNoPhotoLeavesTheChatWorking() throws Exception {
        signIn("bob", "bob-pass22");
        ActivityController<ChatActivity> chat = openChat("74951110001");
        chat.get().findViewById(R.id.btnAttach).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat.get()).getNextStartedActivityForResult();
        Intent camera = (Intent) picker.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // No file is written at this path before the result comes back.
        String photo = fileOf(camera.getParcelableExtra("output"));
        for (ActivityController<?> screen : List.of(chat, phone, login)) {
            screen.pause().stop();
        }
        chat.start();
        shadowOf(chat.get()).receiveResult(picker.intent, Activity.RESULT_OK, null);
        chat.resume();
        // The pick still leaves exactly one event row for that file name.
        await(() -> rows("filename=?", photo) == 1);

        type(chat.get(), "after the photo");
        // A plain text sent afterwards must still reach the sent state, which shows the chat kept
        // working.
        await(() -> statusIcon(chat.get(), "after the photo") == R.drawable.ic_sent);
    }

    /** The file behind the camera's content URI, as the app's file provider maps it. */
    private static String fileOf(Uri output) {
        // Removes the first "/external/" from the URI path and resolves the rest under external
        // storage. For example, "/external/a/b.jpg" becomes "<external>/a/b.jpg".
        return new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("/external/", "")).getPath();
    }

    /** Hands an intent to the push service as the push service would. */
    private void push(Intent intent) {
        // Creates the service and gives it one start command (flags 0, startId 1), then runs the
        // main looper so anything it posts there is handled.
        Robolectric.buildService(CloudMessagingReceiver.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification imNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null while no notification with id 4009 is posted, which lets the hide test poll
        // for its removal.
        return shadowOf(manager).getNotification(4009);
    }

    private static Intent imPush(String key) {
        // The loc-key sets the kind of IM push; loc-args supplies the title that the first push
        // test expects.
        return new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "push")
                .putExtra("aps", "{\"alert\":{\"loc-key\":\"" + key + "\",\"loc-args\":[\"Alice\"]}}")
                .putExtra("eventId", "1200")
                .putExtra("imLogin", "<sip:74951110001@rtu.test>");
    }

    @Test
    public void anImPushShowsTheImNotificationAndItsHidePushRemovesIt() throws Exception {
        signIn("bob", "bob-pass22");
        push(imPush("IM"));
        await(() -> imNotification() != null);
        // The notification title comes from the push's loc-args.
        assertEquals("Alice", shadowOf(imNotification()).getContentTitle().toString());

        // The same push with the IM_HIDE key must remove the notification.
        push(imPush("IM_HIDE"));
        await(() -> imNotification() == null);
    }

    @Test
    public void aNewPushTokenIsRegisteredWithTheSelectedTerminal() throws Exception {
        signIn("bob", "bob-pass22");
        // The terminal that sign-in stored; the server must record the new token on this terminal.
        String terminal = App.Companion.getDiContainer().getTerminalStorage().loadTerminal().getId();

        push(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-token-1"));
        // Waits until the server store holds the token for the signed-in user's terminal.
        await(() -> "push-token-1".equals(server.store().users.get("bob").terminal(terminal).token));
    }
}
