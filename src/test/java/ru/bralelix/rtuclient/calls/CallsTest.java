/*
 * Exercises call flows with a SIP account for 1001 saved before each test. A listener on the app's
 * event bus records call states from events 1004 and 1027, leaving out duration ticks, into
 * states, which is what most asserts check. Outgoing calls start either from a DialerFragment
 * hosted in a bare AppCompatActivity or directly through the CallManager. Incoming calls are
 * injected as push payloads into the session store. The await and callScreen helpers step the main
 * looper while other threads progress. CallActivity is built from a captured intent or from one
 * carrying the call's uid. Some tests set the libre.offerVideo or libre.ringTimeoutMs system
 * properties and clear them in finally.
 */
package ru.bralelix.rtuclient.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import app.call.ui.AudioCallFragment;
import app.call.ui.CallEndFragment;
import app.call.ui.IncomingCallFragment;
import app.call.ui.VideoCallFragment;
import app.call2.RtuClientCall;
import app.db.CallLogDbHelper;
import app.di.DiContainer;
import app.imageloader.CallUtils;
import app.imageloader.Logger2;
import app.model.SelectedTerminal;
import app.model.SipAccount;
import app.sip2.CallDirection;
import app.sip2.Session;
import app.testing.JniRobolectricTestRunner;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.bralelix.libre.LibreNative;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import push.CallToPushPayload;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.ui.DialerFragment;
import ru.bralelix.rtuclient.ui.RingtonePreferencesActivity;
import ru.bralelix.rtuclient.ui.call.CallActivity;

/** Calls through the SIP stack's stand-in: placed from the dial pad, and pushed to us and answered or declined. */
@RunWith(JniRobolectricTestRunner.class)
public class CallsTest {
    /**
     * States are kept in arrival order, and several tests compare the whole list, so any extra or
     * repeated state fails them.
     */
    private final List<String> states = new ArrayList<>();

    private DiContainer di() {
        return App.Companion.getDiContainer();
    }

    @Before
    public void signedIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CallUtils.getRequiredPermissions());
        // Incoming pushes below are addressed to 1001, this account.
        signedInAs("1001");
        di().getEventBus().register((event, data) -> {
            // && binds tighter than ||, so every 1004 event is recorded, but a 1027 event only
            // when it lacks EXTRA_UPDATE_CALL_DURATION.
            if (event == 1004 || event == 1027 && !data.hasExtra("EXTRA_UPDATE_CALL_DURATION")) {
                states.add(data.getStringExtra("EXTRA_CALL_STATE"));
            }
        });
    }

    private void signedInAs(String sipId) {
        di().getSipAccountRepository().saveSipAccount(new SipAccount(sipId, sipId, "secret", "rtu.test", "localhost", 8443, "wss"));
        // Runs what the save posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and the SIP stack's start on its own thread) until done. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 100 ms looper time, about 30 s, before failing with the states seen
        // so far.
        for (int i = 0; i < 300; i++) {
            // The condition is checked first, so one already met returns without moving the
            // looper.
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        fail("not reached; states " + states);
    }

    private Fragment shown(CallActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private DialerFragment dialer() {
        // A bare host activity is enough for the fragment; commitNow makes its view exist on
        // return.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialerFragment dialer = new DialerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dialer).commitNow();
        return dialer;
    }

    /** Builds the call screen right after the main looper's task that asks for it, before the next one, as the system does. */
    private CallActivity callScreen() throws InterruptedException {
        // A one-element array, so the for-condition can assign it and the code after the loop can
        // read it.
        Intent[] screen = new Intent[1];
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs one task at a time and checks for a started intent after each, so the screen is
        // built before later tasks run; idleFor would run them too. When the looper is idle, the
        // clock moves 10 ms and 2 ms of real sleep lets other threads post work, for at most 3000
        // rounds.
        for (int i = 0; i < 3000 && (screen[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; i++) {
            if (!main.isIdle()) {
                main.runOneTask();
            } else {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                Thread.sleep(2);
            }
        }
        if (screen[0] == null) fail("no screen; states " + states);
        // The first activity started must be the call screen.
        assertEquals(CallActivity.class.getName(), screen[0].getComponent().getClassName());
        return Robolectric.buildActivity(CallActivity.class, screen[0]).setup().get();
    }

    private Session lastLogged() {
        List<Session> calls = new CallLogDbHelper(RuntimeEnvironment.getApplication()).getAllCalls();
        // Takes the last row as the newest call; it throws if the log is empty.
        return calls.get(calls.size() - 1);
    }

    @Test
    public void aNumberDialledFromTheDialPadRingsConnectsEndsOnHangUpAndLandsInTheCallLog() throws Exception {
        View pad = dialer().getView();
        // Keys 1, 0, 0, 2 type 1002, the number later checked as the last one dialled.
        for (int key : new int[] {R.id.one, R.id.zero, R.id.zero, R.id.two}) pad.findViewById(key).performClick();
        pad.findViewById(R.id.btCallAudio).performClick();

        CallActivity screen = callScreen();
        await(() -> states.contains("Audio"));
        // The whole sequence must match exactly, including its order.
        assertEquals(Arrays.asList("OutgoingAudio", "Ringing", "Connected", "Audio"), states);
        assertTrue(shown(screen) instanceof AudioCallFragment);
        // The dial field is cleared once the call is placed.
        assertEquals("", ((EditText) pad.findViewById(R.id.edNumber)).getText().toString());

        // ibDecline on the connected screen hangs up.
        screen.findViewById(R.id.ibDecline).performClick();
        await(() -> states.contains("End") && shown(screen) instanceof CallEndFragment);
        assertTrue(shown(screen) instanceof CallEndFragment);
        assertEquals("1002", di().getCallLogRepository().getLastNumber());
        // A call that connected and was hung up is logged as SUCCESS.
        assertEquals(Session.CallStatus.SUCCESS, lastLogged().getLocalInfo());
    }

    @Test
    public void anOutgoingCallRingingWithEarlyMediaGoesOnToConnect() throws Exception {
        // Kept in a one-element array so the listener can clear it and inject the SDP only once,
        // on the first Ringing.
        String[] earlyMedia = {"v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=sendrecv\r\n"};
        di().getEventBus().register((event, data) -> {
            if (event == 1027 && "Ringing".equals(data.getStringExtra("EXTRA_CALL_STATE")) && earlyMedia[0] != null) {
                String sdp = earlyMedia[0];
                earlyMedia[0] = null;
                di().getCallManager().getCurrentCall().onRinging(sdp); // a 183 with SDP, before the answer
            }
        });
        di().getCallManager().startOutgoingCall("1009", true, false);
        await(() -> states.contains("Audio"));
        // The early SDP must not stop the call from reaching Audio and connecting.
        assertTrue(di().getCallManager().getCurrentCall().isConnected());
    }

    @Test
    public void anEmptyDialFieldRefillsTheLastNumber() throws Exception {
        di().getCallManager().startOutgoingCall("1003", true, false);
        await(() -> states.contains("Audio"));
        // Ending the call is what makes 1003 the last number.
        di().getCallManager().getCurrentCall().declineCall();
        await(() -> states.contains("End"));

        View pad = dialer().getView();
        // Tapping call with an empty field puts 1003 back into it.
        pad.findViewById(R.id.btCallAudio).performClick();
        assertEquals("1003", ((EditText) pad.findViewById(R.id.edNumber)).getText().toString());
    }

    private RtuClientCall pushedCall(String callId) throws Exception {
        Map<String, String> push = new HashMap<>();
        // The push carries an INCOMING_CALL alert, the call id and the called number, which is
        // this account's 1001.
        push.put("aps", "{\"alert\":{\"loc-key\":\"INCOMING_CALL\",\"loc-args\":[]}}");
        push.put("call_id", callId);
        push.put("to", "1001");
        di().getSessionStore().onIncomingCall(new CallToPushPayload(push));
        // Returns only after the Incoming state, so the call manager already holds the new call.
        await(() -> states.contains("Incoming"));
        return di().getCallManager().getCurrentCall();
    }

    private ActivityController<CallActivity> incomingScreen(RtuClientCall call) {
        Intent screen = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class)
                .putExtra("EXTRA_CALL_UID_TAG", call.getCallUid());
        return Robolectric.buildActivity(CallActivity.class, screen).setup();
    }

    @Test
    public void anIncomingCallsPushRingsTheIncomingScreenAndAnsweringConnectsIt() throws Exception {
        RtuClientCall call = pushedCall("7001");
        ActivityController<CallActivity> screen = incomingScreen(call);
        assertTrue(shown(screen.get()) instanceof IncomingCallFragment);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The audio mode is ringtone while the incoming screen is shown.
        assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());

        // Answering arrives as a new intent with ACTION_CALL_ANSWER, as onNewIntent would get it.
        screen.newIntent(new Intent(screen.getIntent()).setAction("ACTION_CALL_ANSWER"));
        await(() -> states.contains("Audio"));
        assertTrue(call.isConnected());
        assertTrue(shown(screen.get()) instanceof AudioCallFragment);
        // The call keeps the call_id from its push.
        assertEquals("7001", call.getCallId());
    }

    @Test
    public void aCallHeldWhileItsScreenIsAwayAfterAResumeIsShownOnItsReturn() throws Exception {
        di().getCallManager().startOutgoingCall("1009", true, false);
        await(() -> states.contains("Audio"));
        RtuClientCall call = di().getCallManager().getCurrentCall();
        // The screen is paused before the hold and resume, so their screen changes happen while it
        // is away.
        ActivityController<CallActivity> screen = incomingScreen(call).pause();
        call.pauseCall();
        call.resumeCall(); // the Audio screen it brings waits for the screen's return
        // Waits for an Audio that comes after the first Paused.
        await(() -> states.lastIndexOf("Audio") > states.indexOf("Paused"));
        call.pauseCall();
        // Waits until the last Paused comes after the last Audio, so the call ends up held while
        // the screen is away.
        await(() -> states.lastIndexOf("Paused") > states.lastIndexOf("Audio"));
        screen.resume();
        // On return, the screen shows AudioCallFragment even though the last state is Paused.
        assertTrue(shown(screen.get()) instanceof AudioCallFragment);
    }

    @Test
    public void theScreenAskedForACallThatHasEndedKeepsItsCallGoing() throws Exception {
        di().getCallManager().startOutgoingCall("1010", true, false);
        await(() -> states.contains("Audio"));
        RtuClientCall ended = di().getCallManager().getCurrentCall();
        ended.declineCall();
        await(() -> states.contains("End"));
        di().getCallManager().startOutgoingCall("1011", true, false);
        // Waits for the second call's Audio, which comes after the first call's End.
        await(() -> states.lastIndexOf("Audio") > states.indexOf("End"));
        RtuClientCall call = di().getCallManager().getCurrentCall();
        ActivityController<CallActivity> screen = incomingScreen(call);

        // Points the screen at the ended call's uid.
        screen.newIntent(new Intent(screen.getIntent()).putExtra("EXTRA_CALL_UID_TAG", ended.getCallUid()));
        // The screen keeps the live call, and that call is not put on hold.
        assertEquals(call, screen.get().currentCall());
        assertFalse(call.isPaused());
    }

    /** A finger down on the incoming screen's control at x, dragged down and lifted. */
    private void swipeFrom(View control, float x) {
        // Seven events 20 ms apart: DOWN at i=0, MOVE for 1 to 5, UP at 6. They start at
        // mid-height and go 30 px lower each step, 180 px in all, at a fixed x.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            control.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, control.getHeight() / 2f + i * 30, 0));
        }
    }

    @Test
    public void aSwipeFromTheIncomingScreensLeftButtonAnswersTheCall() throws Exception {
        RtuClientCall call = pushedCall("7004");
        View control = incomingScreen(call).get().findViewById(R.id.glowpadCompose);
        // At a quarter of the width, which is the answer button's position.
        swipeFrom(control, control.getWidth() / 4f); // the left button, a quarter of the width in
        await(() -> states.contains("Audio"));
        assertTrue(call.isConnected());
    }

    @Test
    public void aSwipeFromTheVideoButtonOfAnIncomingCallOfferingVideoAnswersWithVideo() throws Exception {
        di().getTerminalStorage().saveTerminal(new SelectedTerminal("7", "1001", "secret", true, "phone")); // video supported
        String sipLog = Logger2.getLogFile(RuntimeEnvironment.getApplication());
        // The SIP layer logs to this file, which the test then searches for the accept line.
        LibreNative.startLogging(sipLog, false);
        // Set before the push and cleared in finally, so later tests keep the default.
        System.setProperty("libre.offerVideo", "true");
        try {
            CallActivity screen = incomingScreen(pushedCall("7005")).get();
            View control = screen.findViewById(R.id.glowpadCompose);
            // At half the width.
            swipeFrom(control, control.getWidth() / 2f); // the video button, between answer and decline
            await(() -> states.contains("Video"));
            assertTrue(shown(screen) instanceof VideoCallFragment);
            // (?s) lets the dots cross lines; the log must contain acceptCall( followed by an
            // m=video line whose port starts with 1 to 9, so a zero port fails.
            assertTrue(new String(Files.readAllBytes(Paths.get(sipLog))).matches("(?s).*acceptCall\\([^)]*m=video [1-9].*"));
        } finally {
            System.clearProperty("libre.offerVideo");
            LibreNative.startLogging("", false);
        }
    }

    @Test
    public void eachIncomingCallRingsOnWithTheRingtoneLastChosenInTheSettings() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected, so the newest one is the ringtone.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Two rounds pick tunes 7 and 8 in the settings, then ring calls 7107 and 7108, checking
        // that the newest choice is used each time.
        for (String id : new String[] {"7", "8"}) {
            Uri tune = Uri.parse("content://media/external/audio/media/" + id);
            DataSource sound = DataSource.toDataSource(RuntimeEnvironment.getApplication(), tune);
            // Gives the tune a length of 1000 ms, so the shadow player can prepare it, and the 3 s
            // idle below outlasts it.
            ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(1000, 0));
            RingtonePreferencesActivity settings = Robolectric.buildActivity(RingtonePreferencesActivity.class).setup().get();
            settings.findPreference(settings.getString(R.string.key_custom_ringtone_set)).performClick();
            // Answers the ringtone picker that the preference click opened, returning the tune's
            // URI.
            shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(tune));

            // Cleared so that pushedCall waits for this round's Incoming, not the previous one's.
            states.clear();
            RtuClientCall call = pushedCall("710" + id);
            MediaPlayer ringing = players.get(players.size() - 1);
            assertEquals(sound, shadowOf(ringing).getDataSource());
            // Still playing after 3 s of a 1 s sound shows that the ringtone loops.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the sound's end
            assertTrue(ringing.isPlaying() && ringing.isLooping());
            call.declineCall();
            // Declining stops the ringtone at once, with no looper step.
            assertFalse(ringing.isPlaying());
        }
    }

    @Test
    public void decliningAnIncomingCallEndsItAndLogsItDeclined() throws Exception {
        RtuClientCall call = pushedCall("7002");
        ActivityController<CallActivity> screen = incomingScreen(call);

        // Declining arrives as a new intent with ACTION_CALL_DECLINE.
        screen.newIntent(new Intent(screen.getIntent()).setAction("ACTION_CALL_DECLINE"));
        await(() -> states.contains("End"));
        assertTrue(shown(screen.get()) instanceof CallEndFragment);
        assertEquals(Session.CallStatus.DECLINED, lastLogged().getLocalInfo());
        // The log row records the call as incoming.
        assertEquals(CallDirection.INCOMING.toString(), lastLogged().getDirection().toString());
    }

    @Test
    public void anIncomingCallLeftRingingPastTheCallersTimeoutEndsMissedAndIsNotified() throws Exception {
        // Registered first, so that the missed call's notification is posted.
        di().getNotificationController().register();
        // 300 ms applies only while the call is pushed; the property is cleared straight after.
        System.setProperty("libre.ringTimeoutMs", "300");
        try {
            pushedCall("7003");
        } finally {
            System.clearProperty("libre.ringTimeoutMs");
        }
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Both the End state and notification 4007 must appear.
        await(() -> states.contains("End") && shadowOf(notifications).getNotification(4007) != null);
        assertEquals(Session.CallStatus.MISSED, lastLogged().getLocalInfo());
        assertEquals(CallDirection.INCOMING.toString(), lastLogged().getDirection().toString());
    }

    @Test
    public void aRefusedRegistrationEndsTheCallOnItsScreen() throws Exception {
        // The account is replaced before the call.
        signedInAs("");
        di().getCallManager().startOutgoingCall("1004", true, false);
        CallActivity screen = callScreen();
        await(() -> states.contains("End") && shown(screen) instanceof CallEndFragment);
        // No Ringing or Connected state comes between the start and the end.
        assertEquals(Arrays.asList("OutgoingAudio", "End"), states);
        assertTrue(shown(screen) instanceof CallEndFragment);
    }

    @Test
    public void aRegistrationStillFailingAfterTheStacksRestartsEndsTheCall() throws Exception {
        // Saved with no registrar, unlike the account from signedIn.
        di().getSipAccountRepository().saveSipAccount(new SipAccount("1001", "1001", "secret", "", "localhost", 8443, "wss")); // no registrar
        shadowOf(Looper.getMainLooper()).idle();
        di().getCallManager().startOutgoingCall("1004", true, false);
        await(() -> states.contains("End"));
        // Even after the stack's restarts, the call goes straight from OutgoingAudio to End.
        assertEquals(Arrays.asList("OutgoingAudio", "End"), states);
    }
}
