/*
 * Drives the main screen the way a sign-in opens it, against a local RtuServer and a contacts
 * provider registered for the test. The tests check the tabs and the page shown with an empty log
 * and the about screen's text. They also cover the history list built from calls added to the call
 * log before sign-in, deleting selected rows, and calling from a row's button. Calls go straight
 * into CallLogRepository as finished sessions built with SipFactory.
 */
package ru.bralelix.rtuclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.call2.CallGroup;
import app.calls.CallLogRepository;
import app.imageloader.CallUtils;
import app.sip2.Call;
import app.sip2.CallDirection;
import app.sip2.CallInfo;
import app.sip2.Session;
import app.sip2.SipFactory;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import historyitems.HistoryItemViewModel;
import historylist.HistoryAdapter;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.testing.JniRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.ui.AboutActivity;
import ru.bralelix.rtuclient.ui.PhoneActivity;
import ru.bralelix.rtuclient.ui.auth.LoginActivity;
import stubs.contactsprovider.ContactsProviderStandIn;
import stubs.rtuserver.RtuServer;

/** The main screen as sign-in opens it, and its history of the calls the call log saved. */
@RunWith(JniRobolectricTestRunner.class)
public class MainScreenTest {
    private RtuServer server;

    @Before
    public void start() throws Exception {
        // Port 0 picks a free port; the login form is filled with it below.
        server = RtuServer.start(0, new File("target/rtu-cert/server.p12"), "changeit");
        // Grants the permissions the app checks, so sign-in reaches PhoneActivity without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CallUtils.getRequiredPermissions());
        ContactsProviderStandIn.register(); // the contacts tabs read the address book
    }

    @After
    public void stop() {
        server.stop();
    }

    private CallLogRepository callLog() {
        return App.Companion.getDiContainer().getCallLogRepository();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds, each moving the main looper's clock 100 ms and sleeping 20 ms, then
        // asserts the condition.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs in as bob and opens the screen sign-in starts. */
    private PhoneActivity signInToMainScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText("bob");
        ((EditText) login.findViewById(R.id.etNewPassword)).setText("bob-pass22");
        ((EditText) login.findViewById(R.id.etServer)).setText("localhost:" + server.port());
        ((EditText) login.findViewById(R.id.etDomain)).setText("rtu.test");
        login.findViewById(R.id.btnOk).performClick();
        // getNextStartedActivity removes each intent as it reads it, so every one is kept and the
        // last must be PhoneActivity.
        List<Intent> started = new ArrayList<>();
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) started.add(next);
            return !started.isEmpty() && started.get(started.size() - 1).getComponent().getClassName().equals(PhoneActivity.class.getName());
        });
        // Built from the intent sign-in started it with, and made visible so its views are
        // attached and laid out for the clicks below.
        return Robolectric.buildActivity(PhoneActivity.class, started.get(started.size() - 1)).setup().visible().get();
    }

    @Test
    public void aboutFromTheMenuShowsTheAppsVersion() throws Exception {
        PhoneActivity activity = signInToMainScreen();
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        // Opens the about screen from the intent the menu click started.
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Softphone, version 1.0 (1)\n© 2024", ((TextView) about.findViewById(R.id.tvAboutText)).getText().toString());
    }

    /** A finished call with this number as the call core hands it to the call log. */
    private Session call(String number, CallDirection direction, Session.CallStatus status) throws InterruptedException {
        // The own address is built for user bob in the rtu.test domain.
        CallInfo me = SipFactory.createAddress("rtu.test", "", "bob");
        // An incoming call takes the peer as a plain number, an outgoing one as an address in the
        // same domain.
        Call call = direction == CallDirection.INCOMING
                ? SipFactory.createIncomingCall(me, number, SipFactory.createOptions())
                : SipFactory.createOutgoingCall(me, SipFactory.createAddress("rtu.test", "", number), SipFactory.createOptions());
        // The status decides whether the call log counts the call as missed.
        call.setCallStatus(status);
        Thread.sleep(5); // each call a later time than the one before
        return SipFactory.createSession(call);
    }

    private HistoryAdapter history(PhoneActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rvHistory);
        HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
        // The list fills asynchronously, so the adapter is returned only once it has rows.
        await(() -> adapter.getItemCount() > 0);
        return adapter;
    }

    @Test
    public void afterSignInTheMainScreenOpensWithItsTabsOnTheDialerWhileTheLogIsEmptyAndClosesOnTheBusEvent() throws Exception {
        PhoneActivity activity = signInToMainScreen();

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // Five bottom tabs, with the phone tab selected.
        assertEquals(5, navigation.getMenu().size());
        assertEquals(R.id.bot_nav_phone, navigation.getSelectedItemId());
        // With an empty log the pager opens on page 3, the dialer.
        assertEquals(3, ((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem());

        navigation.setSelectedItemId(R.id.bot_nav_history);
        // The history tab is pager page 1, and its title goes into the action bar.
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(activity.getString(R.string.tab_history), activity.getSupportActionBar().getTitle());

        App.Companion.getDiContainer().getEventBus().sendEvent(1024); // finish all
        // The activity finishes in answer to event 1024 on the bus.
        await(activity::isFinishing);
    }

    @Test
    public void savedCallsShowNewestFirstWithTheMissedOnesCountedAndAreSeenAfterASecond() throws Exception {
        // Four calls, each with a later time than the one before: two of them missed calls from
        // the same number.
        callLog().addNewCall(call("111", CallDirection.OUTGOING, Session.CallStatus.SUCCESS));
        callLog().addNewCall(call("222", CallDirection.INCOMING, Session.CallStatus.MISSED));
        callLog().addNewCall(call("222", CallDirection.INCOMING, Session.CallStatus.MISSED));
        callLog().addNewCall(call("333", CallDirection.INCOMING, Session.CallStatus.SUCCESS));
        // Only the two missed calls count as new.
        assertEquals(2, callLog().getNewCallCount());

        PhoneActivity activity = signInToMainScreen();
        // With calls in the log, the main screen opens on the history page instead of the dialer.
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem());
        List<String> numbers = new ArrayList<>();
        List<Integer> missed = new ArrayList<>();
        for (HistoryItemViewModel row : history(activity).getItems()) {
            numbers.add(row.getCallGroup().getDisplayText());
            missed.add(row.getCount());
        }
        // Rows are newest first, and calls with the same number share one row, so the two calls
        // from 222 make a single row.
        assertEquals(List.of("333", "222", "111"), numbers);
        // The grouped row counts its two missed calls; the other rows count none.
        assertEquals(List.of(0, 2, 0), missed);

        // Once the history has been shown, the new-call count drops to 0 as the looper's clock
        // moves on.
        await(() -> callLog().getNewCallCount() == 0);
    }

    @Test
    public void deletingTheSelectedRowsRemovesTheirCallsFromTheStore() throws Exception {
        callLog().addNewCall(call("111", CallDirection.OUTGOING, Session.CallStatus.SUCCESS));
        callLog().addNewCall(call("222", CallDirection.INCOMING, Session.CallStatus.MISSED));
        // The two 222 calls group into the newest row, at the top; the 111 call is the older row.
        callLog().addNewCall(call("222", CallDirection.OUTGOING, Session.CallStatus.SUCCESS));
        PhoneActivity activity = signInToMainScreen();
        history(activity);

        shadowOf(activity).clickMenuItem(R.id.item_select_log);
        RecyclerView list = activity.findViewById(R.id.rvHistory);
        // In select mode a click on the first row selects the 222 group.
        list.getChildAt(0).performClick();
        shadowOf(activity).clickMenuItem(R.id.item_remove_log);

        await(() -> callLog().getCallLogs().size() == 1);
        CallGroup left = callLog().getCallLogs().get(0);
        assertEquals("111", left.getDisplayText());
        // Removing the group deletes both of its calls from the store, leaving only the single 111
        // call.
        assertEquals(1, left.getCalls().size());
    }

    @Test
    public void theCallButtonOfAHistoryRowAsksTheCallCoreToCallItsNumber() throws Exception {
        callLog().addNewCall(call("1002", CallDirection.INCOMING, Session.CallStatus.MISSED));
        List<String> states = new ArrayList<>();
        // Collects the state names of event 1004 from the bus, where call state changes are
        // reported.
        App.Companion.getDiContainer().getEventBus().register((event, data) -> {
            if (event == 1004) states.add(data.getStringExtra("EXTRA_CALL_STATE"));
        });
        PhoneActivity activity = signInToMainScreen();
        history(activity);

        ((RecyclerView) activity.findViewById(R.id.rvHistory)).getChildAt(0).findViewById(R.id.history_item_call).performClick();

        // The row's button starts an outgoing audio call, seen as the OutgoingAudio state on the
        // bus.
        await(() -> states.contains("OutgoingAudio"));
        // The current call's peer is the row's number, 1002.
        assertEquals("1002", App.Companion.getDiContainer().getCallManager().getCurrentCall().getCallPeer().getName());
    }
}
