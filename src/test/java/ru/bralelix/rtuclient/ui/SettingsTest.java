/*
 * Signs in, opens the settings screen and checks that toggling its preferences changes what other
 * parts of the app read. The settings covered are video availability in the call manager and
 * whether the boot receiver starts a service. They also include the web account page's URL, the
 * DND-during-calls switch after a trip to the system's access screen, and the always-show DND
 * notification switch. Each test builds its own activity and reads the results back through the
 * app's container.
 */
package ru.bralelix.rtuclient.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;
import androidx.preference.SwitchPreferenceCompat;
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
        SettingsPreferencesActivity settings = Robolectric.buildActivity(SettingsPreferencesActivity.class).setup().get();
        // Video starts enabled, so one click on its switch turns it off.
        assertTrue(di().getCallManager().canUseVideo());

        settings.findPreference(settings.getString(R.string.key_enable_video)).performClick();
        // Autostart is likewise taken to start on, so this single click turns it off, which the
        // boot check below relies on.
        settings.findPreference(settings.getString(R.string.key_autostart)).performClick();
        assertFalse(di().getCallManager().canUseVideo());
        // the boot receiver starts the app's service only with autostart on (BackgroundJobsTest)
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first, so only a service started by this broadcast could be found below.
        shadowOf(app).clearStartedServices();
        new AutostartBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theWebCabinetOpensFromSettingsAtTheAccountsPage() throws Exception {
        signIn("bob", "bob-pass22");
        SettingsPreferencesActivity settings = Robolectric.buildActivity(SettingsPreferencesActivity.class).setup().get();
        settings.findPreference(settings.getString(R.string.key_web)).performClick();
        // The web preference starts an activity; its intent is replayed into
        // WebAccountInfoActivity so its extras reach the web view screen.
        Intent opened = shadowOf(settings).getNextStartedActivity();
        WebAccountInfoActivity web = Robolectric.buildActivity(WebAccountInfoActivity.class, opened).setup().get();
        // The loaded URL is the configured web address followed by the user name and a slash, here
        // web_url + "bob/".
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().startsWith(settings.getString(R.string.web_url) + "bob/"));
    }

    @Test
    public void dndDuringCallsShowsOnOnceTheSystemGrantsItsAccess() throws Exception {
        signIn("bob", "bob-pass22");
        SettingsPreferencesActivity settings = Robolectric.buildActivity(SettingsPreferencesActivity.class).setup().get();
        NotificationManager notifications = settings.getSystemService(NotificationManager.class);
        // Access starts out denied, so turning the switch on sends the user to the system's access
        // screen for a result instead of taking effect at once.
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        SwitchPreferenceCompat dndInCall = (SwitchPreferenceCompat) settings.findPreference(settings.getString(R.string.key_dnd_mode_in_call));
        dndInCall.performClick();
        Intent access = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        // The result code is RESULT_CANCELED, yet the switch must end checked: access was granted
        // before the result arrived, and that grant is what counts.
        shadowOf(settings).receiveResult(access, Activity.RESULT_CANCELED, null);
        assertTrue(dndInCall.isChecked());
    }

    @Test
    public void alwaysShowingTheDndNotificationLeavesDndOn() throws Exception {
        signIn("bob", "bob-pass22");
        di().getSettingsRepository().setDndEnabled(true);
        SettingsPreferencesActivity settings = Robolectric.buildActivity(SettingsPreferencesActivity.class).setup().get();
        SwitchPreferenceCompat always = (SwitchPreferenceCompat) settings.findPreference(settings.getString(R.string.key_always_show_notification));
        // The change listener is attached after the activity's setup; a click before it exists
        // would change nothing the repository sees.
        await(() -> always.getOnPreferenceChangeListener() != null);
        always.performClick();
        assertTrue(di().getSettingsRepository().shouldNotifyDnd());
        // DND was set on before the screen opened and must still be on after the notification
        // switch is turned on.
        assertTrue(di().getSettingsRepository().isDndEnabled());
    }
}
