package ru.bralelix.rtuclient.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import app.call.ui.VideoCallFragment;
import app.di.DiContainer;
import app.imageloader.CallUtils;
import app.model.SelectedTerminal;
import app.model.SipAccount;
import app.testing.JniRobolectricTestRunner;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.SurfaceViewRenderer;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.ui.DialerFragment;
import ru.bralelix.rtuclient.ui.call.CallActivity;

/** What a connected call does: video, hold and resume, tones, transfer; placed through the SIP stack's stand-in. */
@RunWith(JniRobolectricTestRunner.class)
public class InCallTest {
    private final List<String> states = new ArrayList<>();

    private DiContainer di() {
        return App.Companion.getDiContainer();
    }

    @Before
    public void signedIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CallUtils.getRequiredPermissions());
        di().getTerminalStorage().saveTerminal(new SelectedTerminal("7", "1001", "secret", true, "phone"));
        di().getSipAccountRepository().saveSipAccount(new SipAccount("1001", "1001", "secret", "rtu.test", "localhost", 8443, "wss"));
        di().getEventBus().register((event, data) -> {
            if (event == 1004) states.add(data.getStringExtra("EXTRA_CALL_STATE"));
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        fail("not reached; states " + states);
    }

    private CallActivity dial(String number, int button) throws InterruptedException {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialerFragment dialer = new DialerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dialer).commitNow();
        ((android.widget.EditText) dialer.getView().findViewById(R.id.edNumber)).setText(number);
        dialer.getView().findViewById(button).performClick();
        Intent[] screen = new Intent[1];
        await(() -> (screen[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(CallActivity.class, screen[0]).setup().get();
    }

    private Fragment shown(CallActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void aVideoCallConnectsOnTheVideoScreenWithItsRenderers() throws Exception {
        CallActivity screen = dial("1005", R.id.btCallVideo);
        await(() -> states.contains("Video"));
        assertEquals(Arrays.asList("OutgoingVideo", "Connected", "Video"), states);
        assertTrue(shown(screen) instanceof VideoCallFragment);
        assertTrue(((SurfaceViewRenderer) screen.findViewById(R.id.remoteVideoSurface)).isInitialized());
        assertTrue(((SurfaceViewRenderer) screen.findViewById(R.id.localVideoSurface)).isInitialized());
    }
}
