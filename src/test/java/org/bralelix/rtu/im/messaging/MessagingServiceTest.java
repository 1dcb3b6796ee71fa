package org.bralelix.rtu.im.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.testing.JniRobolectricTestRunner;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.function.BooleanSupplier;
import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.db.EventDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The IM session through the service client, as the app drives it, down to the native stand-in. */
@RunWith(JniRobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MessagingServiceClient client = new MessagingServiceClient("test");
    private boolean online;

    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private int count(String selection, String... args) {
        try (Cursor c = EventDatabase.query(context, null, selection, args, null)) {
            return c.getCount();
        }
    }

    private void signIn(String login) throws InterruptedException {
        client.connect(context, null);
        client.setSessionListener(working -> online = working);
        shadowOf(Looper.getMainLooper()).idle();
        client.login(login, 7, "terminal-secret", "localhost", 5222);
        client.startSession();
        await(() -> online);
    }

    @After
    public void signOut() throws InterruptedException {
        client.endSession();
        client.setSessionListener(null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageToOwnLoginArrivesAsIncomingAndIsMarkedRead() throws Exception {
        String me = "<sip:carol@im.rtu.test>";
        signIn(me);
        client.sendMessage(new Contact(me), "note to self");
        await(() -> count("incoming=1 AND is_new=1 AND message_text=?", "note to self") == 1
                && count("incoming=0 AND event_id!=0 AND message_text=?", "note to self") == 1);

        long eventId;
        try (Cursor c = EventDatabase.query(context, new String[]{"event_id"}, "incoming=1", null, null)) {
            c.moveToFirst();
            eventId = c.getLong(0);
        }
        client.markAsRead(eventId, new Contact(me));
        await(() -> count("is_new=0 AND message_text=?", "note to self") == 2);
    }

    @Test
    public void deletedMessageAndDeletedLogLeaveNothingToReload() throws Exception {
        Contact frank = new Contact("<sip:frank@im.rtu.test>");
        signIn("<sip:gina@im.rtu.test>");
        client.sendMessage(frank, "first");
        client.sendMessage(frank, "second");
        await(() -> count("event_id!=0") == 2);
        long first;
        try (Cursor c = EventDatabase.query(context, new String[]{"event_id"}, "message_text=?", new String[]{"first"}, null)) {
            c.moveToFirst();
            first = c.getLong(0);
        }

        client.deleteMessage(first);
        await(() -> count(null) == 1);
        client.deleteChat(frank);
        await(() -> count(null) == 0);
        client.loadHistory(frank, false);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(null));
    }

    @Test
    public void imageGoesOutInChunksWithItsThumbnail() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 800; y++) {
            for (int x = 0; x < 800; x++) {
                bitmap.setPixel(x, y, random.nextInt() | 0xff000000);
            }
        }
        File photo = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        signIn("<sip:dave@im.rtu.test>");
        client.sendFile(new Contact("<sip:erin@im.rtu.test>"), photo.getPath());
        await(() -> count("event_type=1 AND completed=2 AND event_id!=0") == 1);

        try (Cursor c = EventDatabase.query(context, new String[]{"size", "downloaded", "preview"}, "event_type=1", null, null)) {
            c.moveToFirst();
            assertTrue(c.getInt(0) > 102400);
            assertEquals(c.getInt(0), c.getInt(1));
            Bitmap thumbnail = BitmapFactory.decodeByteArray(c.getBlob(2), 0, c.getBlob(2).length);
            assertEquals(64, thumbnail.getWidth());
        }
    }
}
