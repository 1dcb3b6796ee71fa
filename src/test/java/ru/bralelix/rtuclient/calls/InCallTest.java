/*
 * Runs whole call flows in a signed-in app under Robolectric. Each test either dials from a
 * DialerFragment and builds the CallActivity that the dialer started, or injects an incoming call
 * through a push payload, and then clicks the call screen's controls. Progress is watched in two
 * ways: a bus listener appends every call-state string to states, and the SIP stack's log file is
 * cut into per-request entries filtered by the current call's id. Because the calls run
 * asynchronously, every check of their effects waits in await first, which pumps the main looper
 * until a condition holds.
 */
package ru.bralelix.rtuclient.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.call.ui.AudioCallFragment;
import app.call.ui.VideoCallFragment;
import app.call2.RtuClientCall;
import app.callforward.StringIds;
import app.di.DiContainer;
import app.imageloader.CallUtils;
import app.imageloader.Logger2;
import app.model.SelectedTerminal;
import app.model.SipAccount;
import app.testing.JniRobolectricTestRunner;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.webrtc.SurfaceViewRenderer;
import push.CallToPushPayload;
import stubs.contactsprovider.ContactsProviderStandIn;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.service.CallActivityService;
import ru.bralelix.rtuclient.ui.DialerFragment;
import ru.bralelix.rtuclient.ui.call.CallActivity;

/** What a connected call does: video, hold and resume, tones, transfer; placed through the SIP stack's stand-in. */
@RunWith(JniRobolectricTestRunner.class)
public class InCallTest {
    /**
     * Call states in arrival order. A state can appear more than once, for example Audio both
     * before and after a hold, so tests compare positions with indexOf and lastIndexOf. JUnit
     * makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> states = new ArrayList<>();

    private DiContainer di() {
        return App.Companion.getDiContainer();
    }

    @Before
    public void signedIn() {
        // Grants every permission the call code asks for, so dialing never stops at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CallUtils.getRequiredPermissions());
        // Extended logging: the SIP stack writes each request it gets to the app's log file.
        di().getSettingsRepository().setLoggingEnabled(true);
        // Stores a selected terminal and a SIP account for user 1001 before any call is placed;
        // pushedCall also addresses its pushes to 1001.
        di().getTerminalStorage().saveTerminal(new SelectedTerminal("7", "1001", "secret", true, "phone"));
        di().getSipAccountRepository().saveSipAccount(new SipAccount("1001", "1001", "secret", "rtu.test", "localhost", 8443, "wss"));
        // Only events with code 1004 are recorded, and only their EXTRA_CALL_STATE extra; every
        // other bus event is ignored.
        di().getEventBus().register((event, data) -> {
            if (event == 1004) states.add(data.getStringExtra("EXTRA_CALL_STATE"));
        });
        // Drains the tasks queued by this setup so they settle before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition before advancing the clock, so a condition that is already true returns
     * at once. Each round moves the main looper forward 100 ms and sleeps 10 ms of real time so
     * background threads can post their results. The 300 rounds give about 30 s of simulated time,
     * after which the test fails and reports the states seen so far.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        fail("not reached; states " + states);
    }

    /**
     * Hosts the dialer in a bare activity, types the number and clicks the given button (audio or
     * video). The dialer starts CallActivity through the application, so the test captures that
     * intent and builds the real screen from it. The controller is returned so tests can later
     * deliver new intents with newIntent.
     */
    private ActivityController<CallActivity> dial(String number, int button) throws InterruptedException {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialerFragment dialer = new DialerFragment();
        // commitNow makes the fragment's view exist right away, before findViewById is called on
        // it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dialer).commitNow();
        ((android.widget.EditText) dialer.getView().findViewById(R.id.edNumber)).setText(number);
        dialer.getView().findViewById(button).performClick();
        // A one-element array, because the lambda below cannot assign a local variable.
        Intent[] screen = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so this single condition both
        // waits for the launch and captures it.
        await(() -> (screen[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(CallActivity.class, screen[0]).setup();
    }

    private Fragment shown(CallActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** What the SIP stack logged: each request it got. */
    private String sipLog() {
        try {
            // Reads the whole file on every call, so polling always sees the newest entries.
            return new String(Files.readAllBytes(Paths.get(Logger2.getLogFile(RuntimeEnvironment.getApplication()))));
        } catch (IOException e) {
            // An unreadable or not-yet-written file gives an empty string, so contains checks keep
            // waiting instead of throwing.
            return "";
        }
    }

    /** The requests the SIP stack got for the current call. */
    private List<String> sipRequests(String... names) {
        // Requires a current call. Filtering by its id keeps requests from earlier calls in the
        // same log out of the count.
        String callId = di().getCallManager().getCurrentCall().getCallId();
        List<String> requests = new ArrayList<>();
        // The split uses a lookahead, so each entry keeps its prefix and a multi-line request
        // stays whole. For example, a hold whose body has an a=inactive line followed by a resume
        // entry splits into exactly two entries.
        for (String request : sipLog().split("\\n(?=\\[sip-stand-in] )")) {
            // The name must be followed by "(", so one name never matches a longer one. The
            // results keep log order, not the order of names.
            for (String name : names) if (request.startsWith("[sip-stand-in] " + name + "(") && request.contains(callId)) requests.add(request);
        }
        return requests;
    }

    private int icon(CallActivity screen, int id) {
        // Gives the resource id the button's drawable was created from, which tests compare with
        // R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds a push addressed to 1001 with the given call id and an INCOMING_CALL alert. It waits
     * for the Incoming state, then returns whatever call the manager holds as current at that
     * point.
     */
    private RtuClientCall pushedCall(String callId) throws Exception {
        Map<String, String> push = new HashMap<>();
        push.put("aps", "{\"alert\":{\"loc-key\":\"INCOMING_CALL\",\"loc-args\":[]}}");
        push.put("call_id", callId);
        push.put("to", "1001");
        di().getSessionStore().onIncomingCall(new CallToPushPayload(push));
        await(() -> states.contains("Incoming"));
        return di().getCallManager().getCurrentCall();
    }

    @Test
    public void aVideoCallConnectsOnTheVideoScreenWithItsRenderers() throws Exception {
        CallActivity screen = dial("1005", R.id.btCallVideo).get();
        await(() -> states.contains("Video"));
        // Compares the whole list, so any extra or reordered state fails the test.
        assertEquals(Arrays.asList("OutgoingVideo", "Connected", "Video"), states);
        assertTrue(shown(screen) instanceof VideoCallFragment);
        assertTrue(((SurfaceViewRenderer) screen.findViewById(R.id.remoteVideoSurface)).isInitialized());
        assertTrue(((SurfaceViewRenderer) screen.findViewById(R.id.localVideoSurface)).isInitialized());
    }

    @Test
    public void holdThenResumeReachTheSipStackAndTheScreenShowsThem() throws Exception {
        CallActivity screen = dial("1006", R.id.btCallAudio).get();
        await(() -> states.contains("Audio"));
        screen.findViewById(R.id.ibPause).performClick();
        await(() -> states.contains("Paused"));
        // While paused, the same button shows the play icon.
        assertEquals(R.drawable.ic_play, icon(screen, R.id.ibPause));

        screen.findViewById(R.id.ibPause).performClick();
        // Audio was already recorded before the hold, so the test waits for an Audio that comes
        // after the first Paused. For states [..., Audio, Paused, Audio], lastIndexOf("Audio") is
        // past indexOf("Paused").
        await(() -> states.lastIndexOf("Audio") > states.indexOf("Paused"));
        assertEquals(R.drawable.ic_pause, icon(screen, R.id.ibPause));
        List<String> requests = sipRequests("sendHold", "sendResume");
        assertEquals(2, requests.size());
        // The hold request carries an inactive media line in its body.
        assertTrue(requests.get(0).contains("sendHold(") && requests.get(0).contains("a=inactive"));
        assertTrue(requests.get(1).contains("sendResume("));
    }

    @Test
    public void dialPadTonesReachTheSipStackInOrder() throws Exception {
        CallActivity screen = dial("1007", R.id.btCallAudio).get();
        await(() -> states.contains("Audio"));
        screen.findViewById(R.id.ibDtmf).performClick();
        // Opens the pad first; the digit keys exist only once ibDtmf has been clicked.
        for (int key : new int[] {R.id.one, R.id.nine, R.id.pound}) screen.findViewById(key).performClick();
        assertEquals("19#", ((TextView) screen.findViewById(R.id.tvDtmfNumbers)).getText().toString());
        // Tones go out asynchronously, so the test waits for all three before reading them.
        await(() -> sipRequests("sendDtmf").size() == 3);
        List<String> tones = sipRequests("sendDtmf");
        // Each entry ends its arguments with the tone, so entry i must contain ", " + the i-th
        // character of "19#" + "): ". For i=2 that is ", #): ".
        for (int i = 0; i < 3; i++) assertTrue(tones.get(i), tones.get(i).contains(", " + "19#".charAt(i) + "): "));
    }

    @Test
    public void aSecondCallAnsweredHoldsTheFirstAndTheScreenSwitchesBetweenThem() throws Exception {
        ActivityController<CallActivity> controller = dial("1008", R.id.btCallAudio);
        CallActivity screen = controller.get();
        await(() -> states.contains("Audio"));
        RtuClientCall first = di().getCallManager().getCurrentCall();
        RtuClientCall second = pushedCall("7201");

        // Copies the screen's own intent and adds the second call's uid and the answer action.
        // Delivering it through newIntent reaches the running screen the way a notification tap
        // would.
        Intent answer = new Intent(screen.getIntent()).putExtra("EXTRA_CALL_UID_TAG", second.getCallUid()).setAction("ACTION_CALL_ANSWER");
        controller.newIntent(answer);
        await(second::isConnected);
        assertTrue(first.isPaused());
        assertEquals(second, screen.currentCall());

        // A null action with the first call's uid only switches to that call, which resumes it and
        // holds the second.
        controller.newIntent(new Intent(screen.getIntent()).putExtra("EXTRA_CALL_UID_TAG", first.getCallUid()).setAction(null));
        await(() -> !first.isPaused());
        assertTrue(second.isPaused());
        assertEquals(first, screen.currentCall());
        assertTrue(shown(screen) instanceof AudioCallFragment);
    }

    @Test
    public void anIncomingCallPostsItsNotificationWhoseAnswerActionConnectsIt() throws Exception {
        // Registers the notification controller first, so the push posts a notification.
        di().getNotificationController().register();
        RtuClientCall call = pushedCall("7301");
        Application app = RuntimeEnvironment.getApplication();
        Notification incoming = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(Notification.CATEGORY_CALL, incoming.category);
        assertTrue(incoming.fullScreenIntent != null);
        // Index 1 is the answer action; the title check below confirms it.
        Notification.Action answer = incoming.actions[1];
        assertEquals(app.getString(StringIds.answerCallText), answer.title.toString());

        // Sending the PendingIntent starts CallActivity. Robolectric does not create that activity
        // itself, so it is built here, and only then does the answer go through.
        answer.actionIntent.send();
        Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        await(() -> states.contains("Audio"));
        assertTrue(call.isConnected());
    }

    @Test
    public void theForegroundServiceRunsWhileACallIsConnectedAndStopsWhenItEnds() throws Exception {
        di().getNotificationController().register();
        CallActivity screen = dial("1010", R.id.btCallAudio).get();
        await(() -> states.contains("Audio"));
        Application app = RuntimeEnvironment.getApplication();
        // The connected call starts CallActivityService. Robolectric only records that start, so
        // the test builds the service from the same intent and runs startCommand to see it go
        // foreground.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallActivityService.class.getName(), started.getComponent().getClassName());
        CallActivityService service = Robolectric.buildService(CallActivityService.class, started).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);

        screen.findViewById(R.id.ibDecline).performClick();
        await(() -> states.contains("End"));
        // Ending the call with decline is what stops the service.
        assertEquals(CallActivityService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Carol, 10-20, in the contacts the call screen's selector lists. */
    private void carol() {
        // Registers the contacts provider, then inserts one raw contact under account 1001. The id
        // parsed from the returned URI links both data rows (name and phone) to it.
        ContactsProviderStandIn.register();
        ContentResolver contacts = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues carol = new ContentValues();
        carol.put(ContactsContract.RawContacts.ACCOUNT_NAME, "1001");
        long raw = ContentUris.parseId(contacts.insert(ContactsContract.RawContacts.CONTENT_URI, carol));
        for (String[] row : new String[][] {{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Carol"},
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "10-20"}}) {
            ContentValues data = new ContentValues();
            data.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
            data.put(ContactsContract.Data.MIMETYPE, row[0]);
            data.put(ContactsContract.Data.DATA1, row[1]);
            contacts.insert(ContactsContract.Data.CONTENT_URI, data);
        }
    }

    /** Picks the selector's only contact and applies it. */
    private void pickCarol(CallActivity screen) throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        // Waits until the selector list exists and shows exactly one row, the single contact
        // inserted by carol, then picks it. The same helper serves both the transfer and the
        // add-to-conference selectors.
        await(() -> (list[0] = screen.findViewById(R.id.list)) != null && list[0].getChildCount() == 1);
        list[0].getChildAt(0).performClick();
        screen.findViewById(R.id.apply_transfer).performClick();
    }

    @Test
    public void aTransferToAPickedContactReachesTheSipStackAndEndsTheCall() throws Exception {
        carol();
        CallActivity screen = dial("1011", R.id.btCallAudio).get();
        await(() -> states.contains("Audio"));
        String callId = di().getCallManager().getCurrentCall().getCallId();

        screen.findViewById(R.id.transfer_call).performClick();
        pickCarol(screen);
        await(() -> states.contains("End"));
        // The call passes through PausedByRemote on its way to End.
        assertTrue(states.contains("PausedByRemote"));
        // The picked number 10-20 appears in the logged request as 1020, after the call id and the
        // dialed number.
        assertTrue(sipLog().contains(callId + ", 1011, 1020)"));
    }

    @Test
    public void addingAContactToAConferenceThenResumingKeepsTheCallOnItsScreen() throws Exception {
        carol();
        CallActivity screen = dial("1013", R.id.btCallAudio).get();
        await(() -> states.contains("Audio"));
        screen.findViewById(R.id.ibAdd).performClick();
        pickCarol(screen);
        // Adding a participant holds the current call.
        await(() -> states.contains("Paused"));

        screen.findViewById(R.id.ibPause).performClick();
        await(() -> states.lastIndexOf("Audio") > states.indexOf("Paused"));
        // Flushes pending fragment transactions before checking which fragment is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(screen) instanceof AudioCallFragment);
        assertEquals(R.drawable.ic_pause, icon(screen, R.id.ibPause));
        assertTrue(di().getCallManager().getCurrentCall().isConnected());
    }

    @Test
    public void aContactPickedForATransferThatWasLeftIsNotAddedToALaterConference() throws Exception {
        carol();
        CallActivity screen = dial("1014", R.id.btCallAudio).get();
        await(() -> states.contains("Audio"));
        screen.findViewById(R.id.transfer_call).performClick();
        RecyclerView[] list = new RecyclerView[1];
        await(() -> (list[0] = screen.findViewById(R.id.list)) != null && list[0].getChildCount() == 1);
        list[0].getChildAt(0).performClick();
        // Leaves the transfer selector without applying the pick.
        screen.onBackPressed();

        screen.findViewById(R.id.ibAdd).performClick();
        // Applies the add selector without picking anything. The call staying unpaused shows the
        // earlier transfer pick was not carried over.
        screen.findViewById(R.id.apply_transfer).performClick();
        assertFalse(di().getCallManager().getCurrentCall().isPaused());
    }

    @Test
    public void aNetworkChangeDuringACallRegistersAgainAndTheCallGoesOn() throws Exception {
        dial("1012", R.id.btCallAudio);
        await(() -> states.contains("Audio"));
        Application app = RuntimeEnvironment.getApplication();
        // Makes Wi-Fi the active connected network, then broadcasts the connectivity change the
        // app listens for.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> sipRequests("sendResume").size() == 1);
        assertEquals(1, sipRequests("sendHold").size());
        await(() -> sipLog().contains("restart(127.0.0.1)"));
        // The last restart entry must come before the resume, so the call resumes only after the
        // stack has restarted.
        assertTrue(sipLog().lastIndexOf("restart(127.0.0.1)") < sipLog().indexOf(sipRequests("sendResume").get(0)));
        assertTrue(di().getCallManager().getCurrentCall().isConnected());
        assertEquals("Audio", states.get(states.size() - 1));
    }
}
