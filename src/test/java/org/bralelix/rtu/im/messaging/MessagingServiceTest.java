/*
 * Runs an IM session through MessagingServiceClient and checks the message rows it writes to
 * EventDatabase. The test signs in, sends two messages, deletes one and then the whole chat. It
 * reloads the history and checks that no row comes back. Main-looper callbacks only run when the
 * test idles the looper, so every wait polls a condition and idles between tries.
 */
package org.bralelix.rtu.im.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.testing.JniRobolectricTestRunner;
import java.util.function.BooleanSupplier;
import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.db.EventDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The IM session through the service client, down to the native stand-in and back. */
@RunWith(JniRobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One client per test instance; JUnit makes a new instance for each test.
     */
    private final MessagingServiceClient client = new MessagingServiceClient("test");
    /**
     * Written by the session listener when the session starts or stops working; signIn waits for
     * it to become true.
     */
    private boolean online;

    private void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 tries 20 ms apart, about ten seconds, idling the main looper each time so
        // posted callbacks run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with an assertion when the condition was not reached within the tries.
        assertTrue(condition.getAsBoolean());
    }

    private int count(String selection, String... args) {
        // A null projection returns all columns; the try-with-resources closes the cursor before
        // the count is returned.
        try (Cursor c = EventDatabase.query(context, null, selection, args, null)) {
            return c.getCount();
        }
    }

    private void signIn(String login) throws InterruptedException {
        client.connect(context, null);
        client.setSessionListener(working -> online = working);
        // Idling delivers the connection callbacks posted on the main looper before login is sent.
        shadowOf(Looper.getMainLooper()).idle();
        // Logs in to the local IM server on port 5222; 7 and the secret are passed as they are.
        client.login(login, 7, "terminal-secret", "localhost", 5222);
        client.startSession();
        await(() -> online);
    }

    @After
    public void signOut() throws InterruptedException {
        // Ends the session and drops the listener, then gives late callbacks 300 ms and an idle,
        // so none of them runs during the next test.
        client.endSession();
        client.setSessionListener(null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletedMessageAndDeletedLogLeaveNothingToReload() throws Exception {
        Contact frank = new Contact("<sip:frank@im.rtu.test>");
        signIn("<sip:gina@im.rtu.test>");
        client.sendMessage(frank, "first");
        client.sendMessage(frank, "second");
        // Both rows have a nonzero event_id, so both sends were written.
        await(() -> count("event_id!=0") == 2);
        long first;
        // Reads the event id of the first message by its text, to delete just that one.
        try (Cursor c = EventDatabase.query(context, new String[]{"event_id"}, "message_text=?", new String[]{"first"}, null)) {
            c.moveToFirst();
            first = c.getLong(0);
        }

        client.deleteMessage(first);
        // One message deleted leaves one row in the table.
        await(() -> count(null) == 1);
        client.deleteChat(frank);
        await(() -> count(null) == 0);
        // A reload has nothing to wait for, so the test sleeps and idles a fixed time, then checks
        // that no row came back.
        client.loadHistory(frank, false);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(null));
    }
}
