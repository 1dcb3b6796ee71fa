/*
 * Checks forwarding rules and Do Not Disturb through ContactInfoApi as a signed-in user. Each test
 * signs in and builds the API in its own @Before. That runs after StandInTest's connect, since
 * JUnit runs a superclass's @Before methods first. Forwarding goes from three seeded rules through
 * create, edit and delete back to three, and Do Not Disturb is read and switched on.
 */
package app.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import api.StandInTest;
import app.model.DoNotDisturbSettings;
import app.model.ForwardingRule;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** Call forwarding and Do Not Disturb: both are the server's AdditionalForwarding table. */
public class ContactInfoApiTest extends StandInTest {
    private ContactInfoApi info;

    @Before
    public void signInAlice() {
        signIn("alice", "alice-pass1");
        info = new ContactInfoApi(manager);
    }

    private ForwardingRule ruleTo(String number) {
        // The rule's description holds the target number, so rules are found by number; null when
        // none matches.
        for (ForwardingRule r : info.getCallForwardings().execute()) if (number.equals(r.getDescription())) return r;
        return null;
    }

    @Test
    public void forwardingIsListedCreatedEditedAndDeleted() {
        // The seeded user starts with three rules; the last check of this test counts on it again.
        assertEquals(3, info.getCallForwardings().execute().size());
        // createDefault's numeric arguments are passed as they are; only the condition is checked
        // later.
        ForwardingRule rule = ForwardingRule.createDefault(ForwardingRule.ForwardCondition.UNREACHABLE, 5, 0,
                ForwardingRule.ForwardType.CALL_FORWARDING);
        rule.setDescription("74957770001");
        assertTrue(info.createCallForwardings(List.of(rule)).execute());

        ForwardingRule created = ruleTo("74957770001");
        // The created rule keeps the UNREACHABLE condition it was made with.
        assertEquals(ForwardingRule.ForwardCondition.UNREACHABLE, created.getCondition());
        created.setDescription("74957770002");
        // The edit changes the number and the condition in one call, and the rule is then found by
        // its new number.
        created.setCondition(ForwardingRule.ForwardCondition.BUSY);
        assertTrue(info.editCallForwardings(List.of(created)).execute());
        assertEquals(ForwardingRule.ForwardCondition.BUSY, ruleTo("74957770002").getCondition());

        // Deletes the rule by the object read back from the server, so it carries the server's
        // identity for the rule.
        assertTrue(info.deleteCallForwardings(List.of(created)).execute());
        assertEquals(3, info.getCallForwardings().execute().size());
    }

    @Test
    public void doNotDisturbIsReadAndSet() {
        DoNotDisturbSettings dnd = info.getDoNotDisturbSettings().execute();
        // The settings start available and off for this user, so turning them on is a visible
        // change.
        assertTrue(dnd.isAvailable());
        assertFalse(dnd.isEnabled());
        // Switching on needs the guid read with the settings.
        assertTrue(info.editDoNotDisturb(true, dnd.getGuid()).execute());
        assertTrue(info.getDoNotDisturbSettings().execute().isEnabled());
    }
}
