/*
 * Works the address book through ContactApi as a signed-in user. The user's contacts are listed,
 * one is read as a vCard, and a new one is created, added to a second group, edited and deleted.
 * The IM login is resolved for a number, asynchronously, by waiting on a future.
 */
package app.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import api.StandInTest;
import app.model.RtuContact;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** The server's address book, and the IM login looked up for a number. */
public class ContactApiTest extends StandInTest {

    private RtuContact contact(ContactApi contacts, String guid) {
        // Reads the whole list for page argument 0 and returns the contact with that guid, or
        // null; null is how deletion is checked below.
        for (RtuContact c : contacts.getContactList(0).execute()) if (c.getGuid().equals(guid)) return c;
        return null;
    }

    @Test
    public void contactIsListedCreatedGroupedEditedAndDeleted() {
        signIn("alice", "alice-pass1");
        ContactApi contacts = new ContactApi(manager);
        assertEquals("Bob Builder", contact(contacts, "ct-alice-bob").getName());
        // The contact comes back Base64-encoded and is decoded as UTF-8 to search the vCard text.
        String vcard = new String(Base64.getDecoder().decode(contacts.getContactByGuid("ct-alice-bob").execute()), StandardCharsets.UTF_8);
        assertTrue(vcard.contains("FN:Bob Builder"));

        // Arguments are the group guid, name and number, with two nulls left unset; the server
        // returns the new contact's guid.
        String guid = contacts.createContact("grp-alice-work", "Dave", "74954440004", null, null).execute();
        assertTrue(contacts.addContactToGroup(guid, "grp-alice-fav").execute());
        // The group given at creation plus the one just added make two.
        assertEquals(2, contact(contacts, guid).getGroups().size());
        // The email given in the update is read back through the list.
        assertTrue(contacts.updateContact(guid, "David", "74954440005", "dave@rtu.test", null).execute());
        assertEquals("dave@rtu.test", contact(contacts, guid).getEmail());

        // Deleted by guid alone, with null for the first argument.
        assertTrue(contacts.deleteContact(null, guid).execute());
        assertEquals(null, contact(contacts, guid));
    }

    @Test
    public void imLoginIsResolvedForANumber() throws Exception {
        signIn("alice", "alice-pass1");
        CompletableFuture<String> login = new CompletableFuture<>();
        new ImLoginResolver(manager).resolveImLogin("74951110002", new ImLoginResolver.ImLoginListener() {
            // The listener runs on another thread, so the result goes through a CompletableFuture
            // the test thread waits on.
            public void onResult(String number, String imLogin) { login.complete(imLogin); }
            public void onError() { login.completeExceptionally(new AssertionError("no IM login")); }
        });
        // Gives the lookup at most 10 seconds; the result is the number's SIP URI in the test
        // domain.
        assertEquals("<sip:74951110002@rtu.test>", login.get(10, TimeUnit.SECONDS));
    }
}
