/*
 * Exposes an account authenticator to the system AccountManager through a bound service. Each bind
 * builds a new Authenticator and returns its binder. addAccount allows only one account of the
 * app's type and otherwise sends the user to the launcher. getAccountRemovalAllowed uses the
 * default answer and, when removal is allowed, marks the shared session as logged out. The
 * remaining operations only log and return null.
 */
package ru.bralelix.rtuclient.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import app.callforward.SessionStore;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.ui.LauncherActivity;

import app.imageloader.Logger2;

public class RtuClientAuthenticationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new Authenticator(this).getIBinder();
    }

    class Authenticator extends AbstractAccountAuthenticator {
        private final Context context;

        public Authenticator(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            Bundle result = new Bundle();
            AccountManager accountManager = AccountManager.get(context);
            // The account type comes from a string resource and is the type this authenticator
            // checks for duplicates.
            Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.account_type));

            // If any account of this type already exists, for example one, the call returns an
            // error bundle instead of starting setup. A toast needs a thread with a Looper, so it
            // is posted to the main looper rather than shown on the calling thread.
            if(accounts.length != 0){
                result.putInt("errorCode", 1002);
                result.putString("errorMessage", getString(R.string.only_one_account_allowed));
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, getString(R.string.only_one_account_allowed), Toast.LENGTH_LONG).show();
                    }
                });
                return result;
            }


            // Starting an activity from a service context requires NEW_TASK. Account setup
            // continues in the launcher, and no result bundle is returned.
            startActivity(new Intent(getApplicationContext(), LauncherActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            // Only logs and returns no bundle. editProperties, getAuthToken, getAuthTokenLabel,
            // hasFeatures and updateCredentials behave the same way.
            Logger2.info("confirmCredentials");
            return null;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            Logger2.info("editProperties");
            return null;
        }

        @Override
        public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
            // The base implementation answers with KEY_BOOLEAN_RESULT set to true, so in practice
            // each removal reaches the logout below.
            Bundle result = super.getAccountRemovalAllowed(response, account);

            // Only a direct yes/no answer is acted on. A result carrying an intent still needs
            // user interaction and is passed through unchanged.
            if (result != null && result.containsKey(AccountManager.KEY_BOOLEAN_RESULT) && !result.containsKey(AccountManager.KEY_INTENT)) {
                final boolean removalAllowed = result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                if (removalAllowed == true) {
                    Logger2.info("remove account");
                    SessionStore session = App.Companion.getDiContainer().getSessionStore();
                    // Clearing the flag makes session checks such as
                    // CallActionsHandler.processIntent treat the user as logged out.
                    session.setLoggedIn(false);
                }
            }

            return result;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            Logger2.info("getAuthToken");
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            Logger2.info("getAuthTokenLabel");
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            Logger2.info("hasFeatures");
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            Logger2.info("updateCredentials");
            return null;
        }
    }
}
