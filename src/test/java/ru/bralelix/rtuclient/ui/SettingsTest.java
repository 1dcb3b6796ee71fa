package ru.bralelix.rtuclient.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import ru.alloincognito.phone.R;

/** The settings screen as the main screen's menu opens it. */
public class SettingsTest extends SignedInTest {

    @Test
    public void switchedSettingsAreReadWhereTheAppUsesThem() throws Exception {
        signIn("bob", "bob-pass22");
        SettingsPreferencesActivity settings = Robolectric.buildActivity(SettingsPreferencesActivity.class).setup().get();
        assertTrue(di().getCallManager().canUseVideo());

        settings.findPreference2(settings.getString(R.string.key_enable_video)).performClick();
        settings.findPreference2(settings.getString(R.string.key_autostart)).performClick();
        assertFalse(di().getCallManager().canUseVideo());
        // what the boot receiver reads (AutostartBroadcastReceiver is not in the build yet)
        assertFalse(di().getSettingsRepository().isAutostartEnabled());
    }
}
