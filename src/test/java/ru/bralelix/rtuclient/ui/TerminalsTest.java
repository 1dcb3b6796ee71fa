/*
 * Covers terminals in two ways. On the terminals screen, opened as from settings, tapping another
 * terminal and confirming binds this device to it; tapping the current terminal offers a rename
 * that must reach the server. In a call placed from the dialer, the call is forwarded to a chosen
 * desk phone, and the DTMF tones the SIP layer logs are checked. Results are read back from the
 * server store and the app's terminal storage.
 */
package ru.bralelix.rtuclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import app.account2.TerminalsGateway;
import app.call2.RtuClientCall;
import app.imageloader.Logger2;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.ui.call.CallActivity;
import stubs.rtuserver.Store;

/** The terminals screen as the account screen opens it: switch this device to another terminal, rename the current one; a call forwarded to another terminal. */
public class TerminalsTest extends SignedInTest {
    /**
     * Set by openTerminals; tests later check whether it is finishing.
     */
    private AdvancedTerminalsActivity activity;

    private ListView openTerminals() throws InterruptedException {
        // The extra marks the screen as opened from settings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvancedTerminalsActivity.class)
                .putExtra("EXTRA_IS_FROM_SETTINGS", true);
        activity = Robolectric.buildActivity(AdvancedTerminalsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lvTerminals);
        // The adapter is set only once the terminal list has loaded, so waiting for it ensures
        // there are rows to tap.
        await(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Clicks every row whose item equals the given terminal id; with no match, nothing is clicked.
     */
    private void tap(ListView list, String terminalId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (terminalId.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, 0);
        }
    }

    private String serverDescription(String terminalId) {
        // Reads the description the server store holds for that terminal of bob's account.
        return server.store().users.get("bob").terminal(terminalId).description;
    }

    @Test
    public void switchingToAnotherTerminalMakesItThisDevicesOnTheServer() throws Exception {
        signIn("bob", "bob-pass22");
        // Creates a terminal named Desk on the server through the gateway with a different device
        // id, so it belongs to another device and appears as a second row.
        String desk = new TerminalsGateway(di().getConnectionManager(), () -> "other-device").getTerminalId("Desk").execute();
        tap(openTerminals(), desk);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the switch finishes the screen once the change is done.
        await(() -> activity.isFinishing());
        assertEquals(desk, di().getTerminalStorage().loadTerminal().getId());
        // The server's description becomes the terminal name, "@" and this device's id, here
        // "Desk@" followed by the device id.
        assertEquals("Desk@" + di().getDeviceIdProvider().getDeviceId(), serverDescription(desk));
    }

    @Test
    public void renamingTheCurrentTerminalReachesTheServer() throws Exception {
        signIn("bob", "bob-pass22");
        String current = di().getTerminalStorage().loadTerminal().getId();
        tap(openTerminals(), current);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The first item of the current terminal's dialog opens the rename dialog.
        RenameTerminalDialog rename = (RenameTerminalDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edDescription)).setText("Kitchen");
        rename.findViewById(R.id.btOk).performClick();
        // The typed name gets "@" and the device id appended, so "Kitchen" is stored as "Kitchen@"
        // plus the device id.
        String renamed = "Kitchen@" + di().getDeviceIdProvider().getDeviceId();
        await(() -> renamed.equals(serverDescription(current)));
        assertEquals(renamed, serverDescription(current));
    }

    /** A desk phone of carol's on the server: a SIP terminal that is not this app. */
    private void deskPhone(String id) {
        // A generic SIP terminal added to account 74951110003's terminal list.
        Store.Terminal desk = new Store.Terminal();
        desk.id = id;
        desk.login = "desk_" + id;
        desk.password = "desk-secret";
        desk.kind = "GenericSIPTerminal";
        server.store().users.get("74951110003").terminals.add(desk);
    }

    /** The tones the SIP stack sent, in order. */
    private String sentTones() throws Exception {
        StringBuilder tones = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get(Logger2.getLogFile(RuntimeEnvironment.getApplication())))) {
            // Keeps only send lines that do not end in "dropped" and takes the single character
            // just before "): " as the tone.
            if (line.startsWith("[sip-stand-in] sendDtmf(") && !line.endsWith("dropped")) tones.append(line.charAt(line.indexOf("): ") - 1));
        }
        return tones.toString();
    }

    @Test
    public void aCallIsForwardedToTheChosenDeskPhoneWithTheWholeCode() throws Exception {
        deskPhone("1701");
        deskPhone("1702");
        server.store().users.get("74951110003").maxTerminals = 3; // one left for this device
        // Logging is switched on before sign-in so the SIP layer writes the tones that sentTones
        // reads back from the log file.
        di().getSettingsRepository().setLoggingEnabled(true);
        signIn("74951110003", "carol-pass33");
        // The SIP account must be loaded before the dialer can place a call.
        await(() -> di().getSipAccountRepository().getSipAccountLiveData().getValue() != null);
        DialerFragment dialer = new DialerFragment();
        // The fragment is hosted in a bare AppCompatActivity and committed at once so its view
        // exists when the number is set.
        Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get()
                .getSupportFragmentManager().beginTransaction().add(android.R.id.content, dialer).commitNow();
        ((EditText) dialer.getView().findViewById(R.id.edNumber)).setText("1005");
        dialer.getView().findViewById(R.id.btCallAudio).performClick();
        Intent[] started = new Intent[1];
        // Pulls started activities one by one until the call screen's intent turns up, discarding
        // the others; single-element arrays let the lambda hand its result back.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(CallActivity.class.getName()));
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, started[0]).setup().get();
        RtuClientCall[] call = new RtuClientCall[1];
        View[] forward = new View[1];
        // The button's click is bound only once the terminals have arrived, on the loader's own thread
        await(() -> (call[0] = di().getCallManager().getCurrentCall()) != null && call[0].isConnected()
                && (forward[0] = screen.findViewById(R.id.ibTransferToTerminal)) != null && forward[0].hasOnClickListeners());
        // Once bound, the forward button must also be visible.
        assertEquals(View.VISIBLE, forward[0].getVisibility());

        forward[0].performClick();
        androidx.appcompat.app.AlertDialog chooser = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The second row, index 1, is desk phone 1702, and that is the row chosen.
        assertEquals("SIP Terminal 1702", chooser.getListView().getAdapter().getItem(1));
        chooser.getListView().performItemClick(null, 1, 0);
        // The expected code is "*#", the caller's SIP id, "*", the target terminal id and "#", so
        // for SIP id S it reads "*#S*1702#".
        String code = "*#" + call[0].getAccount().getSipId() + "*1702#";
        // Forwarding ends the call here, and waiting for that ensures every tone has been logged
        // before the log is read.
        await(() -> di().getCallManager().getCurrentCall() == null);
        assertEquals(code, sentTones());
        assertNull(di().getCallManager().getCurrentCall());
    }
}
