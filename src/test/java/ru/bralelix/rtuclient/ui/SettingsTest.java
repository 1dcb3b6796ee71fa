package ru.bralelix.rtuclient.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.common.AutostartBroadcastReceiver;

/** The settings screen as the main screen's menu opens it. */
public class SettingsTest extends SignedInTest {

    @Test
    public void switchedSettingsAreReadWhereTheAppUsesThem() throws Exception {
        signIn("bob", "bob-pass22");
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        shadowOf(app).clearStartedServices();
        new AutostartBroadcastReceiver().onReceive(app, boot);
        assertNotNull(shadowOf(app).getNextStartedService());
        SettingsPreferencesActivity settings = Robolectric.buildActivity(SettingsPreferencesActivity.class).setup().get();
        assertTrue(di().getCallManager().canUseVideo());

        settings.findPreference2(settings.getString(R.string.key_enable_video)).performClick();
        settings.findPreference2(settings.getString(R.string.key_autostart)).performClick();
        assertFalse(di().getCallManager().canUseVideo());
        new AutostartBroadcastReceiver().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
