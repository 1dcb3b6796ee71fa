/*
 * Manages device terminals through TerminalsGateway, whose device id comes from the supplier given
 * at construction. One user gets a terminal for this device, renames it, and removes it. A user
 * with no free slot is refused a new one with a CommandException.
 */
package app.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import api.StandInTest;
import app.model.Account2;
import app.network.CommandException;
import org.junit.Test;

public class TerminalsGatewayTest extends StandInTest {

    private Account2 terminal(TerminalsGateway terminals, String id) {
        // The terminals come back as a map by terminal id; the entry is cast to Account2 to read
        // its fields.
        return (Account2) terminals.getTerminals().execute().getTerminals().get(id);
    }

    @Test
    public void thisDevicesTerminalIsCreatedListedRenamedAndDeleted() {
        signIn("bob", "bob-pass22");
        TerminalsGateway terminals = new TerminalsGateway(manager, () -> "dev-42");
        // With no description the call returns the terminal id for the supplied device, and the
        // listing shows that id carries device id dev-42.
        String id = terminals.getTerminalId(null).execute();
        assertEquals("dev-42", terminal(terminals, id).getDeviceId());

        assertTrue(terminals.updateTerminal(id, "Desk").execute());
        assertEquals("Desk", terminal(terminals, id).getDescription());

        // After removal the id is gone from the map rather than kept as an empty entry.
        assertTrue(terminals.removeTerminal(id).execute());
        assertFalse(terminals.getTerminals().execute().getTerminals().containsKey(id));
    }

    @Test
    public void noFreeSlotRefusesANewTerminal() {
        signIn("alice", "alice-pass1");
        TerminalsGateway terminals = new TerminalsGateway(manager, () -> "dev-42");
        // The user has no free terminal slot, so asking for a terminal fails in execute, and the
        // server's reason shows in the exception text.
        CommandException e = assertThrows(CommandException.class, () -> terminals.getTerminalId("Desk").execute());
        assertTrue(e.toString().contains("No free terminal slots"));
    }
}
