package app.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.MessagingAccount;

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
        if (username == null || password == null || serverAddress == null) {
            return null;
        }
        return new MessagingAccount(username, preferences.getInt("TERMINAL_ID", 0), password, serverAddress,
                preferences.getInt("SERVER_PORT", 0));
    }

    public void saveMessagingAccount(MessagingAccount account) {
        context.getSharedPreferences("PREF_MESSAGING_ACCOUNT", Context.MODE_PRIVATE).edit()
                .putString("USERNAME", account.getUsername())
                .putInt("TERMINAL_ID", account.getTerminalId())
                .putString("PASSWORD", account.getPassword())
                .putString("SERVER_ADDRESS", account.getServerAddress())
                .putInt("SERVER_PORT", account.getServerPort())
                .apply();
    }
}
