/*
 * Combines two stores into one LocalAccount: AccountStore, which keeps the login and password in
 * an Android account, and the "CURRENT_USER_PREF" SharedPreferences file, which keeps the
 * logged-in flag, server, domain and web access value. getLocalAccount rebuilds that object and
 * caches it. saveLocalAccount drops the cache, lets AccountStore.logout switch accounts, then
 * writes the preferences before calling the caller's completion. When the preferences lack a
 * server or domain, the Android account and the preferences are wiped.
 */
package app.account3;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.model.AuthNode;
import app.model.LocalAccount;

import kotlin.jvm.functions.Function1;

import app.imageloader.Logger2;

import app.logging.LogTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocalAccountManager {
    /**
     * Cache returned by getLocalAccount; it is set to null whenever the stored data is switched or
     * cleared.
     */
    private LocalAccount localAccount;

    private final Context context;
    private final AccountStore androidAccountManager;

    public static final Companion companion = new Companion();

    public LocalAccountManager(@NotNull Context context, @NotNull AccountStore androidAccountManager) {
        this.context = context;
        this.androidAccountManager = androidAccountManager;
    }

    /**
     * Runs as the logout callback. The preferences are written even when success is false, and
     * then the same flag is passed to onComplete. apply() updates the in-memory values at once and
     * writes to disk in the background.
     */
    private static final void onLocalAccountSaved(LocalAccountManager manager, LocalAccount localAccount, Function1 onComplete, boolean success) {
        manager.context.getSharedPreferences("CURRENT_USER_PREF", Context.MODE_PRIVATE).edit()
                .putBoolean("CURRENT_USER_IS_LOGGED_IN", localAccount.isLoggedIn())
                .putString("CURRENT_USER_SERVER", localAccount.getAuthNode().getServer())
                .putString("CURRENT_USER_DOMAIN", localAccount.getAuthNode().getDomain())
                .putString("WEB_ACCESS", localAccount.getWebAccess())
                .apply();
        onComplete.invoke(success);
    }

    /**
     * Removes the first Android account of the app type, empties the store's lists and clears
     * every key in the preferences file.
     */
    private final void clearLocalAccount() {
        this.localAccount = null;
        androidAccountManager.removeAccount(this.context);
        androidAccountManager.resetNodes();
        this.context.getSharedPreferences("CURRENT_USER_PREF", Context.MODE_PRIVATE).edit().clear().apply();
    }

    //------------------------------------------------------------

    public final void createLocalAccount(@NotNull String userName, @NotNull AuthNode authNode) {
        // persistNodes removes every other account of the type and creates the account for
        // userName if it does not exist.
        androidAccountManager.setLogin(userName);
        androidAccountManager.persistNodes(context);

        // commit() writes synchronously so that a failure can be reported. A new account always
        // starts logged out, and WEB_ACCESS is not written, so getLocalAccount reads it as "".
        SharedPreferences.Editor spEdit = this.context.getSharedPreferences("CURRENT_USER_PREF", Context.MODE_PRIVATE).edit();
        spEdit.putBoolean("CURRENT_USER_IS_LOGGED_IN", false);
        spEdit.putString("CURRENT_USER_SERVER", authNode.getServer());
        spEdit.putString("CURRENT_USER_DOMAIN", authNode.getDomain());
        if (!spEdit.commit()) {
            Logger2.error(LogTag.of(this), "createLocalAccount: Cant save account!");
            Toast.makeText(this.context, "Cant save account!", Toast.LENGTH_LONG)
                    .show();
            return;
        }
    }

    public final void saveLocalAccount(@NotNull LocalAccount localAccount, @NotNull Function1 onComplete) {
        // Dropped before logout so that the next getLocalAccount rebuilds from the updated stores.
        this.localAccount = null;

        androidAccountManager.logout(context, localAccount.getLogin(), localAccount.getAuthNode().getDomain(),
                success -> onLocalAccountSaved(this, localAccount, onComplete, success));

    }

    /**
     * Get local account. Android AccountManager is used like source of login and password.
     * Remained data stored in SharedPreferences:
     *  isLoggedIn
     *  server
     *  domain
     *  webAccess
     */
    public final @Nullable
    LocalAccount getLocalAccount() {
        // Get Android Account

        if (!androidAccountManager.loadAccount(context))
            return null;

        // The cache is returned only after loadAccount has found an account, so a removed Android
        // account yields null even when a cached object exists. loadAccount also refreshes the
        // store's login entry.
        LocalAccount acc = this.localAccount;
        if (acc != null)
            return acc;

        // Get other data from SP; if server or domain is missing, drop the account
        SharedPreferences personalPreferences = context.getSharedPreferences("CURRENT_USER_PREF", Context.MODE_PRIVATE);
        String domain = personalPreferences.getString("CURRENT_USER_DOMAIN", null);
        @Nullable String server = personalPreferences.getString("CURRENT_USER_SERVER", null);
        boolean isLoggedIn = personalPreferences.getBoolean("CURRENT_USER_IS_LOGGED_IN", false);
        String webAccess = personalPreferences.getString("WEB_ACCESS", "");
        if ((domain == null) || (server == null)) {
            clearLocalAccount();
            return null;
        }


        // The login of the account that loadAccount picked above.
        String userName = androidAccountManager.getRtuLogin();

        AuthNode authNode = new AuthNode(server, domain, false, 4, null);
        if (webAccess == null || webAccess.length() == 0)
            webAccess = "";
        acc = new LocalAccount(userName, authNode, isLoggedIn, webAccess);
        // Stays cached until saveLocalAccount or clearLocalAccount resets it.
        this.localAccount = acc;
        return acc;
    }

    /**
     * Holds no members, and its private constructor leaves companion as the only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
