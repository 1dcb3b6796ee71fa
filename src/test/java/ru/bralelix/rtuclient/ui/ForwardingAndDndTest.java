/*
 * Tests call forwarding and Do Not Disturb against a local RTU test server without the login
 * screen: start() connects the ConnectionManager and stores the token from a direct authenticate
 * call. The list tests open the conditions overview, wait for its fetch, open one condition's rule
 * list, change the rules, and save through the action mode's OK. They then read the server store's
 * rules under its lock, and sometimes the local manager too. The editor tests build
 * CallForwardingEditActivity straight from intents. The DND tests call the controller or the sync
 * with an Outcome and poll until it reports. await drives the main looper while waiting.
 */
package ru.bralelix.rtuclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import api.ConnectionManager;
import app.callforward.CallForwardingManager;
import app.di.DiContainer;
import app.model.ForwardingRule;
import donotdisturb.DoNotDisturbController;
import donotdisturb.Sync;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import app.testing.JniRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import stubs.rtuserver.RtuServer;
import stubs.rtuserver.Store;

/** Call forwarding screens and Do Not Disturb, signed in as alice, against the server stand-in. */
@RunWith(JniRobolectricTestRunner.class)
public class ForwardingAndDndTest {
    /**
     * A new server for each test, so every test starts from the server's own initial rules.
     */
    private RtuServer server;

    @Before
    public void signIn() throws Exception {
        // Starts the test server with the keystore at target/rtu-cert/server.p12.
        server = RtuServer.start(0, new File("target/rtu-cert/server.p12"), "changeit");
        ConnectionManager connection = di().getConnectionManager();
        // The client must be connected before the client call below.
        connection.connect("localhost:" + server.port(), "rtu.test");
        // Stores the token the server returns through the app's own TokenStorage, so the screens
        // and managers run as the signed-in user with no login screen.
        di().getTokenStorage().saveToken(connection.getClient().authenticate("alice", "alice-pass1").execute());
    }

    @After
    public void stop() {
        // Stops this test's server so the next test starts its own.
        server.stop();
    }

    /**
     * A short form for the DI container, so the tests use the same objects as the app.
     */
    private static DiContainer di() {
        return App.Companion.getDiContainer();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times. Each round runs 50 ms of main-looper time and sleeps 10 ms of
        // real time, about 3 s of real time in all.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // A timeout fails with "timed out" rather than passing silently.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Settings opens the overview, which fetches the server's rules; a row opens that condition's list. */
    private CallForwardingListActivity openList(int condition) throws InterruptedException {
        // setup() runs the overview's lifecycle, which starts the rule fetch; its progress layout
        // hides when the fetch is done.
        CallForwardingConditionsActivity conditions = Robolectric.buildActivity(CallForwardingConditionsActivity.class).setup().get();
        awaitSynced(conditions.findViewById(R.id.callForwardingConditionListProgressLayout));
        // Uses the condition code as the row position, so the overview's rows must be in code
        // order.
        shadowOf((ListView) conditions.findViewById(R.id.callForwardingConditionList)).performItemClick(condition);
        // The row click starts the list for that condition; that intent is then used to build the
        // list screen.
        Intent intent = shadowOf(conditions).getNextStartedActivity();
        return Robolectric.buildActivity(CallForwardingListActivity.class, intent).setup().get();
    }

    private static void awaitSynced(View progress) throws InterruptedException {
        await(() -> progress.getVisibility() == View.GONE);
    }

    /** The action mode's OK, then the sync it starts. */
    private static void saveAndSync(CallForwardingListActivity list) throws InterruptedException {
        // Runs the main looper first so a pending action mode is laid out before its OK is
        // searched for.
        shadowOf(Looper.getMainLooper()).idle();
        // The action mode's OK is a menu item view somewhere in the window, so it is found by item
        // id and not by findViewById.
        View ok = find(list.getWindow().getDecorView(), R.id.menu_ok);
        assertNotNull("action mode shown", ok);
        ok.performClick();
        // Waits for the list's sync to finish before reading the result toast.
        awaitSynced(list.findViewById(R.id.callForwardingsListProgressLayout));
        // The latest toast must be the sync success message; any other text means the save failed.
        assertEquals(list.getString(R.string.call_forwarding_sync_success), ShadowToast.getTextOfLatestToast());
    }

    private static View find(View view, int itemId) {
        // Matches only menu item views whose item data has this id.
        if (view instanceof MenuView.ItemView && ((MenuView.ItemView) view).getItemData().getItemId() == itemId) {
            return view;
        }
        // Searches child views depth first and returns the first match, or null when no view in
        // the tree matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog shownDialog(CallForwardingEditActivity editor, String tag) {
        // The dialog fragment is shown through a transaction posted to the main looper, so idling
        // is needed before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // Throws if no fragment has this tag, because the cast and the getDialog call run on null.
        return ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void pickTime(CallForwardingEditActivity editor, int field, int hour, int minute) {
        // A click on the field opens the time picker fragment.
        editor.findViewById(field).performClick();
        TimePickerDialog dialog = (TimePickerDialog) shownDialog(editor, "TimePickerFragment");
        dialog.updateTime(hour, minute);
        // OK hands the picked time back to the editor.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Store.Rule serverRuleTo(String number) {
        // Reads under the store's lock, the same lock the tests take when they change the store.
        synchronized (server.store()) {
            // Returns the first rule forwarding to this number, or null when the server has none.
            for (Store.Rule r : server.user("alice").forwardings) if (number.equals(r.forward)) return r;
        }
        return null;
    }

    @Test
    public void aRuleMadeInTheEditorIsSavedSyncedAndReadBackTheSame() throws Exception {
        // The list for the unanswered condition, where new rules are added.
        CallForwardingListActivity list = openList(ForwardingRule.ForwardCondition.UNANSWERED.getCode());
        list.findViewById(R.id.add_rule).performClick();
        // The add button starts the editor for a result; that intent is reused both to build the
        // editor and to return its result.
        Intent toEditor = shadowOf(list).getNextStartedActivityForResult().intent;
        CallForwardingEditActivity editor = Robolectric.buildActivity(CallForwardingEditActivity.class, toEditor).setup().get();

        ((EditText) editor.findViewById(R.id.callForwardingEditToNumber)).setText("74950000001");
        ((SwitchCompat) editor.findViewById(R.id.callForwardingEditTimeEnabledCheckbox)).setChecked(true);
        // From 9:00 to 18:30; the server schedule and the reloaded rule must both show these times
        // back.
        pickTime(editor, R.id.callForwardingEditFromTime, 9, 0);
        pickTime(editor, R.id.callForwardingEditToTime, 18, 30);
        ((SwitchCompat) editor.findViewById(R.id.callForwardingEditDaysEnabledCheckbox)).setChecked(true);
        // Opens the day chooser, which is an AlertDialog inside the date picker fragment.
        editor.findViewById(R.id.callForwardingEditDaysEditText).performClick();
        AlertDialog days = (AlertDialog) shownDialog(editor, "DatePickerFragment");
        // Clicks Tuesday, Thursday, Friday, Saturday and Sunday. The checks further down expect
        // only Monday and Wednesday in the saved rule.
        for (int day : new int[]{R.id.datePickerCheckBoxTue, R.id.datePickerCheckBoxThu, R.id.datePickerCheckBoxFri,
                R.id.datePickerCheckBoxSat, R.id.datePickerCheckBoxSun}) {
            days.findViewById(day).performClick();
        }
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) editor.findViewById(R.id.callForwardingEditTimerEditText)).setText("5");
        // OK must accept the rule, finish the editor and set RESULT_OK.
        editor.findViewById(R.id.btOk).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Gives the editor's result to the list, which adds the rule and shows the action mode.
        shadowOf(list).receiveResult(toEditor, Activity.RESULT_OK, null);
        saveAndSync(list);

        Store.Rule onServer = serverRuleTo("74950000001");
        // "NoAnswer" is the server state this test expects for the unanswered condition, and the
        // timeout holds the ring count of 5.
        assertEquals("NoAnswer", onServer.state);
        assertEquals(Integer.valueOf(5), onServer.timeout);
        // The schedule has eleven whitespace-separated tokens. The seven trailing day flags are
        // true only in first and third place, which matches the Monday and Wednesday mask checked
        // below.
        assertEquals(Arrays.asList("true", "9:00", "18:30", "true", "true", "false", "true", "false", "false", "false", "false"),
                Arrays.asList(onServer.schedule.trim().split("\\s+")));

        CallForwardingManager manager = di().getCallForwardingManager();
        // Reloads from the local database and sorts the rules into per-condition lists, so the
        // rule read back is the saved one, not the one on screen.
        manager.loadFromDatabase();
        manager.categorizeForwardings(null);
        ForwardingRule back = null;
        for (Object rule : manager.getUnansweredForwardings()) {
            // Picks the rule by its destination number, kept in the description.
            if ("74950000001".equals(((ForwardingRule) rule).getDescription())) back = (ForwardingRule) rule;
        }
        assertEquals(5, back.getRingCount());
        assertEquals("9:00", back.getStartTime());
        assertEquals("18:30", back.getEndTime());
        assertTrue(back.isTimeRestricted());
        assertTrue(back.isEnabled());
        // Only the Monday and Wednesday bits are set.
        assertEquals(ForwardingRule.Weekday.MONDAY.getMask() | ForwardingRule.Weekday.WEDNESDAY.getMask(), back.getDayMask());
    }

    @Test
    public void reorderingAndSwitchingARuleOffSync() throws Exception {
        synchronized (server.store()) {
            // A second rule added to the server before the list loads; it gets priority 4, is
            // enabled and is marked default.
            Store.Rule second = new Store.Rule();
            second.guid = "fw-alice-second";
            second.state = "Unreachable";
            second.forward = "74958880000";
            second.priority = 4;
            second.enabled = true;
            second.isDefault = true;
            server.user("alice").forwardings.add(second);
        }
        CallForwardingListActivity list = openList(ForwardingRule.ForwardCondition.UNREACHABLE.getCode());
        ListView rows = list.findViewById(R.id.drugNDropList);
        shadowOf(Looper.getMainLooper()).idle();

        // the higher priority first: the new rule, then the seeded one; drag the first below the second
        View handle = rows.getChildAt(0).findViewById(R.id.dragHandler);
        // The handle's bounds in the list's own coordinates, where the touch events are sent.
        Rect from = new Rect();
        handle.getDrawingRect(from);
        rows.offsetDescendantRectToMyCoords(handle, from);
        View target = rows.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // A press at the handle's center, then a release at the vertical center of row 1, drags
        // row 0 below row 1.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY(), 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, from.centerX(), target.getTop() + target.getHeight() / 2f, 0));
        // Lets the list apply the move.
        shadowOf(Looper.getMainLooper()).idle();
        ((SwitchCompat) rows.getChildAt(1).findViewById(R.id.callForwardingEnabledCheckBox)).performClick();
        saveAndSync(list);

        // The rule dragged down must now be disabled and have a lower priority value than the
        // other rule.
        Store.Rule moved = serverRuleTo("74958880000");
        assertFalse(moved.enabled);
        assertTrue(moved.priority < serverRuleTo("74957770000").priority);
    }

    /** The unreachable rules' list with its first rule deleted there, so its action mode shows. */
    private CallForwardingListActivity listWithFirstRuleDeleted() throws InterruptedException {
        CallForwardingListActivity list = openList(ForwardingRule.ForwardCondition.UNREACHABLE.getCode());
        ListView rows = list.findViewById(R.id.drugNDropList);
        shadowOf(Looper.getMainLooper()).idle();
        // A long click on the first row opens its options dialog; item 0 deletes the rule from the
        // list only, and the change waits for the action mode's OK.
        rows.getChildAt(0).findViewById(R.id.callForwardingInfoLayout).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        return list;
    }

    @Test
    public void deletingARuleRemovesItOnTheServer() throws Exception {
        CallForwardingListActivity list = listWithFirstRuleDeleted();
        // Saving the deletion must remove that rule from the server.
        saveAndSync(list);
        assertNull(serverRuleTo("74957770000"));
    }

    @Test
    public void backAfterTheDiscardQuestionWasCancelledAsksAgain() throws Exception {
        CallForwardingListActivity list = listWithFirstRuleDeleted();
        shadowOf(Looper.getMainLooper()).idle();
        // Back with unsaved changes asks whether to discard them.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog asked = ShadowDialog.getLatestDialog();
        // Cancelling the question keeps the list open with its changes.
        asked.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // A second Back must ask again, with a new dialog that is showing, not the cancelled one.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotSame(asked, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The editor as the list's add button opens it, for a new rule. */
    private static CallForwardingEditActivity newRuleEditor(ForwardingRule.ForwardCondition condition) {
        // The same extras the add button sets: the condition code, and 101 as the request code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallForwardingEditActivity.class)
                .putExtra("CALL_FORWARDING_EDIT_ITEM_TYPE_EXTRA", condition.getCode())
                .putExtra("CALL_FORWARDING_REQUEST_CODE_EXTRA", 101);
        return Robolectric.buildActivity(CallForwardingEditActivity.class, intent).setup().get();
    }

    @Test
    public void anEditorWithoutADestinationIsRefused() {
        // The editor for a new rule of the always condition, used without a destination number.
        CallForwardingEditActivity editor = newRuleEditor(ForwardingRule.ForwardCondition.AlWAYS);
        editor.findViewById(R.id.btOk).performClick();
        // OK with no destination shows the empty-number toast and keeps the editor open.
        assertEquals(editor.getString(R.string.call_forwarding_empty_forward_number_error), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // Nothing was added to the manager's always rules.
        assertTrue(di().getCallForwardingManager().getAlwaysForwardings().isEmpty());
    }

    @Test
    public void aContactPickedForTheDestinationIsSavedWithItsNumber() {
        CallForwardingEditActivity editor = newRuleEditor(ForwardingRule.ForwardCondition.BUSY);
        editor.findViewById(R.id.callForwardingEditToNumberContactPicker).performClick();
        // The picker is started for a result.
        Intent toPicker = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The result returns the picker's own request code extra, so the editor takes this result
        // as the contact pick.
        shadowOf(editor).receiveResult(toPicker, Activity.RESULT_OK, new Intent()
                .putExtra("CHOOSE_CONTACT_REQUEST_CODE_EXTRA", toPicker.getIntExtra("CHOOSE_CONTACT_REQUEST_CODE_EXTRA", 0))
                .putExtra("CONTACT_NAME_EXTRA", "Bob Builder")
                .putExtra("CONTACT_NUMBER_EXTRA", "74951110002"));
        // The field shows the contact's name and not its number.
        assertEquals("Bob Builder", ((EditText) editor.findViewById(R.id.callForwardingEditToNumber)).getText().toString());
        editor.findViewById(R.id.btOk).performClick();
        assertTrue(editor.isFinishing());
        // The saved rule still has the contact's number as its destination, so the number is kept
        // apart from the name shown.
        assertEquals("74951110002", ((ForwardingRule) di().getCallForwardingManager().getBusyForwardings().get(0)).getDescription());
    }

    @Test
    public void aTimePickedAfterTheScreenTurnsLeavesTheEditorOpen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallForwardingEditActivity.class)
                .putExtra("CALL_FORWARDING_EDIT_ITEM_TYPE_EXTRA", ForwardingRule.ForwardCondition.BUSY.getCode())
                .putExtra("CALL_FORWARDING_REQUEST_CODE_EXTRA", 101);
        ActivityController<CallForwardingEditActivity> controller = Robolectric.buildActivity(CallForwardingEditActivity.class, intent).setup();
        controller.get().findViewById(R.id.callForwardingEditFromTime).performClick();
        // The time picker is showing when the screen is recreated.
        shownDialog(controller.get(), "TimePickerFragment");
        controller.recreate();
        ((TimePickerDialog) shownDialog(controller.get(), "TimePickerFragment")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The editor must stay open after the pick.
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void anUneditedRuleStaysUnsavedAfterTheEditorResumes() {
        // An existing rule passed in as the edit item, with nothing changed in the editor.
        ForwardingRule rule = ForwardingRule.createDefault(ForwardingRule.ForwardCondition.UNANSWERED, 100, 30, ForwardingRule.ForwardType.CALL_FORWARDING);
        rule.setDescription("74950000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallForwardingEditActivity.class)
                .putExtra("CALL_FORWARDING_EDIT_ITEM_EXTRA", rule)
                .putExtra("CALL_FORWARDING_EDIT_ITEM_TYPE_EXTRA", ForwardingRule.ForwardCondition.UNANSWERED.getCode())
                .putExtra("CALL_FORWARDING_REQUEST_CODE_EXTRA", 102);
        // A pause and resume must not count as an edit.
        CallForwardingEditActivity editor = Robolectric.buildActivity(CallForwardingEditActivity.class, intent).setup().pause().resume().get();
        editor.findViewById(R.id.btOk).performClick();
        // OK with no edits gives RESULT_CANCELED, so the caller saves nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    /** Hears the outcome of a DND change or sync. */
    private static final class Outcome implements DoNotDisturbController.DndCallback, Sync.StatusListener {
        /**
         * Null until a callback runs. It is volatile so the polling loop sees a write made on
         * another thread.
         */
        volatile Boolean success;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onFailure() {
            success = false;
        }
    }

    private static void setDnd(boolean enabled) throws InterruptedException {
        Outcome outcome = new Outcome();
        // Changes DND through the controller, which also updates the server.
        di().getDoNotDisturbController().setDoNotDisturb(enabled, outcome);
        await(() -> outcome.success != null);
        // The change must report success, not just finish.
        assertTrue(outcome.success);
    }

    @Test
    public void turningDoNotDisturbOnAndOffReachesTheServerAndTheNotification() throws Exception {
        // The notification controller has to be registered before it can post the DND
        // notification.
        di().getNotificationController().register();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        setDnd(true);
        // The server flag and the local setting must both change.
        assertTrue(server.user("alice").dnd);
        assertTrue(di().getSettingsRepository().isDndEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        // The notification with id 4005 appears after the main looper runs.
        assertNotNull(shadowOf(notifications).getNotification(4005));
        setDnd(false);
        assertFalse(server.user("alice").dnd);
        assertFalse(di().getSettingsRepository().isDndEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        // Turning DND off removes the same notification.
        assertNull(shadowOf(notifications).getNotification(4005));
    }

    @Test
    public void theServersDoNotDisturbIsSyncedIn() throws Exception {
        synchronized (server.store()) {
            // DND is set on the server only, under the store's lock.
            server.user("alice").dnd = true;
        }
        Outcome outcome = new Outcome();
        // A sync must read the server's DND value into the local setting.
        di().getSync().start(outcome);
        await(() -> outcome.success != null);
        assertTrue(outcome.success);
        // The local setting now matches the server.
        assertTrue(di().getSettingsRepository().isDndEnabled());
    }
}
