/*
 * Reads the server's missed calls, confirms all of them by guid and sees an empty list. It then
 * lists the voicemails, whose count and first duration come from the server's seed data.
 */
package app.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import api.StandInTest;
import app.model.RtuServerMissedCall;
import app.model.VoiceMailMessage;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The server's missed calls (read, then confirmed away) and voicemail list. */
public class ContactListApiTest extends StandInTest {

    @Test
    public void missedCallsAreConfirmedAndVoicemailsListed() {
        signIn("alice", "alice-pass1");
        ContactListApi lists = new ContactListApi(manager);
        List<RtuServerMissedCall> missed = lists.getServerMissedCalls().execute();
        // The seed data's first missed call is from this number.
        assertEquals("74951110002", missed.get(0).getNumber());
        List<String> guids = new ArrayList<>();
        for (RtuServerMissedCall m : missed) guids.add(m.getGuid());
        // Confirming by guid removes the calls from the server, so a second read finds none.
        assertTrue(lists.deleteServerMissedCalls(guids).execute());
        assertTrue(lists.getServerMissedCalls().execute().isEmpty());

        List<VoiceMailMessage> voicemails = lists.getVoiceMailMessages().execute();
        assertEquals(2, voicemails.size());
        // Durations are read as stored: the first voicemail lasts 17.
        assertEquals(17, voicemails.get(0).getDuration());
    }
}
