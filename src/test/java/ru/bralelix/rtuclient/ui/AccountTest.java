/*
 * Checks the account settings screen after a sign-in as bob: the summaries it shows, the row that
 * opens password change, and log-out. Each test signs in through the inherited signIn, builds
 * AccountPreferencesActivity directly, and finds preferences by their resource-string keys.
 */
package ru.bralelix.rtuclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.preference.PreferenceGroup;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.ui.auth.LoginActivity;

/** The account screen as the settings open it. */
public class AccountTest extends SignedInTest {

    /**
     * Signs in before the screen is built, so the screen is created for an existing session.
     */
    private AccountPreferencesActivity openAccount() throws InterruptedException {
        signIn("bob", "bob-pass22");
        return Robolectric.buildActivity(AccountPreferencesActivity.class).setup().get();
    }

    private String summary(AccountPreferencesActivity account, int key) {
        // String.valueOf turns a missing summary into the text null, so a mismatch fails the
        // comparison instead of throwing.
        return String.valueOf(account.findPreference(account.getString(key)).getSummary());
    }

    @Test
    public void showsTheSignedInUserServerAndTerminal() throws Exception {
        AccountPreferencesActivity account = openAccount();
        assertEquals("bob", summary(account, R.string.key_user_name));
        assertEquals("localhost:" + server.port(), summary(account, R.string.key_auth_node));
        // The terminal summary is compared with the stored terminal's description rather than a
        // fixed text.
        assertEquals(di().getTerminalStorage().loadTerminal().getDescription(), summary(account, R.string.key_terminal));
    }

    @Test
    public void theChangePasswordRowOpensItsScreen() throws Exception {
        AccountPreferencesActivity account = openAccount();
        PreferenceGroup group = (PreferenceGroup) account.findPreference(account.getString(R.string.key_account));
        // Cleared so that the next started activity read below is the one this click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Finds the row by its title inside the account group; every matching row is clicked.
        for (int i = 0; i < group.getPreferenceCount(); i++)
            if (account.getString(R.string.pref_change_password).equals(group.getPreference(i).getTitle())) group.getPreference(i).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        // The password screen must stay open when built from that intent.
        assertFalse(Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void logOutReturnsToTheLoginScreen() throws Exception {
        AccountPreferencesActivity account = openAccount();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        account.findPreference(account.getString(R.string.key_exit)).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Log-out must also end the stored session, not only change the screen.
        assertFalse(di().getSessionStore().isLoggedIn());
    }
}
