/*
 * Boots the app from LauncherActivity and then, in a loop, takes each activity it starts through
 * next(), writes a screenshot with png, and acts as a user on the screens it knows. It grants
 * permissions and continues, fills and submits the login form, and on the main screen cycles
 * through its tabs. The loop ends when next returns null: nothing was started within about 10 s of
 * looper time, or the class cannot be loaded. The screens counter numbers the files in the order
 * they are written, and the fixed 360x640dp xhdpi qualifier makes the window match the 720x1280
 * bitmap.
 */
package ru.bralelix.rtuclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.EditText;
import app.imageloader.CallUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.testing.JniRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import ru.alloincognito.phone.R;
import stubs.rtuserver.RtuServer;

/**
 * The README's start command (mvn -B test -Dtest=StartTheApp): starts the server stand-in, boots
 * the app from its manifest as the launcher does, follows it through each screen it reaches and
 * writes target/screens/N-name.png of each; then signs in as bob and shows each tab of the main
 * screen.
 */
@RunWith(JniRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTheApp {
    /**
     * Pre-incremented in png, so the first file is numbered 1.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        // Port 0 is passed, and the actual port is printed and later typed into the login form.
        RtuServer server = RtuServer.start(0, new File("target/rtu-cert/server.p12"), "changeit");
        System.out.println("Server stand-in at localhost:" + server.port());
        // Registered before the app boots, so the contacts tab has a provider to query.
        stubs.contactsprovider.ContactsProviderStandIn.register(); // the system's address book
        // The launcher itself is never captured: this value is overwritten by the first call to
        // next().
        Activity screen = Robolectric.buildActivity(ru.bralelix.rtuclient.ui.LauncherActivity.class).setup().get();
        // Each pass screenshots the new screen first, then reacts to it; screens the test does not
        // recognise are only captured.
        while ((screen = next()) != null) {
            png(screen);
            if (screen instanceof ru.bralelix.rtuclient.ui.RequestPermissionsActivity) {
                // the user grants the permissions in the system dialog, then continues
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CallUtils.getRequiredPermissions());
                // Permissions are granted before this click, so continuing does not ask for them
                // again.
                screen.findViewById(R.id.button_continue_launch).performClick();
            } else if (screen instanceof ru.bralelix.rtuclient.ui.auth.LoginActivity) {
                ((EditText) screen.findViewById(R.id.etUserName)).setText("bob");
                ((EditText) screen.findViewById(R.id.etNewPassword)).setText("bob-pass22");
                ((EditText) screen.findViewById(R.id.etServer)).setText("localhost:" + server.port());
                ((EditText) screen.findViewById(R.id.etDomain)).setText("rtu.test");
                // A second capture of the login screen with the form filled, before submitting.
                png(screen);
                // The click starts the sign-in; the next round of the loop waits for the screen it
                // opens.
                screen.findViewById(R.id.btnOk).performClick();
            } else if (screen instanceof ru.bralelix.rtuclient.ui.PhoneActivity) {
                // the main screen opens on the dialer while the call log is empty; then its other tabs
                BottomNavigationView tabs = screen.findViewById(R.id.bottom_navigation);
                // Each tab gets one second of looper time to draw before its capture; this branch
                // starts no activity, so the next call to next() waits out its 10 s and the loop
                // ends.
                for (int tab : new int[]{R.id.bot_nav_favorites, R.id.bot_nav_history, R.id.bot_nav_contacts}) {
                    tabs.setSelectedItemId(tab);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    png(screen);
                }
            }
        }
        // Reached once the loop has ended.
        server.stop();
    }

    /** The next activity the app starts, created and shown; an activity not in the build yet is only named. */
    private Activity next() throws Exception {
        // 100 rounds of 100 ms looper time each, so it gives up after about 10 s with null.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                System.out.println("Started: " + intent.getComponent().getClassName());
                try {
                    // asSubclass throws if the started class is not an Activity; only a missing
                    // class is caught.
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    // The activity is built from the started intent, so it gets that intent's
                    // extras.
                    return Robolectric.buildActivity(type, intent).setup().get();
                } catch (ClassNotFoundException e) {
                    System.out.println("(not in the build yet)");
                    // Null also ends the loop in start.
                    return null;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private void png(Activity activity) throws Exception {
        // 720x1280 pixels is 360x640dp at xhdpi's 2x density, the configured screen.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // Draws the whole decor view, so status-free window content, toolbars and dialogs attached
        // to it all appear.
        activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        // For example, the third capture of a LoginActivity is written as
        // target/screens/3-LoginActivity.png.
        File file = new File("target/screens/" + ++screens + "-" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens on the first write.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }
}
