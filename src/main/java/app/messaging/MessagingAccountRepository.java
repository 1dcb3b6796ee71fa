/*
 * Keeps one IM account in a private preferences file and passes a newly saved account straight to
 * the running IM client. All three methods open the same file on each call. Saving both writes the
 * values and starts a login, while clearing only drops the stored values.
 */
package app.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.MessagingAccount;
import org.bralelix.rtu.im.messaging.MessagingServiceClient;
import ru.bralelix.rtuclient.App;

/**
 * Stores the IM account that sign-in builds from the selected terminal ("PREF_MESSAGING_ACCOUNT").
 */
public final class MessagingAccountRepository {
    private final Context context;

    public MessagingAccountRepository(Context context) {
        this.context = context;
    }

    /** Null until an account was saved. */
    public MessagingAccount getMessagingAccount() {
        SharedPreferences preferences = context.getSharedPreferences("PREF_MESSAGING_ACCOUNT", Context.MODE_PRIVATE);
        String username = preferences.getString("USERNAME", null);
        String password = preferences.getString("PASSWORD", null);
        String serverAddress = preferences.getString("SERVER_ADDRESS", null);
        // If any of the three strings is missing the result is null, and the two ints default to 0
        // when absent.
        if (username == null || password == null || serverAddress == null) {
            return null;
        }
        return new MessagingAccount(username, preferences.getInt("TERMINAL_ID", 0), password, serverAddress,
                preferences.getInt("SERVER_PORT", 0));
    }

    /** Saves the account, and the IM session of the app's main process logs in with it at once. */
    public void saveMessagingAccount(MessagingAccount account) {
        // apply writes to disk in the background, so the login below may start before the values
        // reach disk, though a getMessagingAccount right after already sees them in memory.
        context.getSharedPreferences("PREF_MESSAGING_ACCOUNT", Context.MODE_PRIVATE).edit()
                .putString("USERNAME", account.getUsername())
                .putInt("TERMINAL_ID", account.getTerminalId())
                .putString("PASSWORD", account.getPassword())
                .putString("SERVER_ADDRESS", account.getServerAddress())
                .putInt("SERVER_PORT", account.getServerPort())
                .apply();
        // The application context must be the App class for this cast; when the client is null no
        // login is attempted and the account is only stored.
        MessagingServiceClient messaging = ((App) context.getApplicationContext()).getMessaging();
        if (messaging != null) {
            messaging.login(account.getUsername(), account.getTerminalId(), account.getPassword(),
                    account.getServerAddress(), account.getServerPort());
        }
    }

    /** Forgets the account (log out). */
    public void clear() {
        context.getSharedPreferences("PREF_MESSAGING_ACCOUNT", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
