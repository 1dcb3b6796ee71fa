package ru.bralelix.rtuclient.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import app.account2.TerminalsGateway;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import ru.alloincognito.phone.R;

/** The terminals screen as the account screen opens it: switch this device to another terminal, rename the current one. */
public class TerminalsTest extends SignedInTest {
    private AdvancedTerminalsActivity activity;

    private ListView openTerminals() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvancedTerminalsActivity.class)
                .putExtra("EXTRA_IS_FROM_SETTINGS", true);
        activity = Robolectric.buildActivity(AdvancedTerminalsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lvTerminals);
        await(() -> list.getAdapter() != null);
        return list;
    }

    private void tap(ListView list, String terminalId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (terminalId.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, 0);
        }
    }

    private String serverDescription(String terminalId) {
        return server.store().users.get("bob").terminal(terminalId).description;
    }

    @Test
    public void switchingToAnotherTerminalMakesItThisDevicesOnTheServer() throws Exception {
        signIn("bob", "bob-pass22");
        String desk = new TerminalsGateway(di().getConnectionManager(), () -> "other-device").getTerminalId("Desk").execute();
        tap(openTerminals(), desk);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> activity.isFinishing());
        assertEquals(desk, di().getTerminalStorage().loadTerminal().getId());
        assertEquals("Desk@" + di().getDeviceIdProvider().getDeviceId(), serverDescription(desk));
    }

    @Test
    public void renamingTheCurrentTerminalReachesTheServer() throws Exception {
        signIn("bob", "bob-pass22");
        String current = di().getTerminalStorage().loadTerminal().getId();
        tap(openTerminals(), current);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        RenameTerminalDialog rename = (RenameTerminalDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edDescription)).setText("Kitchen");
        rename.findViewById(R.id.btOk).performClick();
        String renamed = "Kitchen@" + di().getDeviceIdProvider().getDeviceId();
        await(() -> renamed.equals(serverDescription(current)));
        assertEquals(renamed, serverDescription(current));
    }
}
