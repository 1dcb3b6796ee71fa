/*
 * Turns the app's contacts sync setting into sync framework calls for every account of the app's
 * account type. setMode sets each account's automatic contacts sync and, when the mode is ON, asks
 * for a sync at once through refresh. refresh requests an immediate one-off sync for the same
 * accounts. The accounts are looked up again on every call, so an account added or removed since
 * the last call is taken into account, and with no accounts both methods do nothing.
 */
package contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;

import app.imageloader.Logger2;
import contactsync.ContactsSyncMode;
import ru.alloincognito.phone.R;

/**
 * Drives the contacts sync of the app's account: automatic or on request (the settings' contacts
 * sync mode), and a sync run now when the address book changed here.
 */
public class ContactsSyncHelper {
    private final Context context;

    public ContactsSyncHelper(Context context) {
        // Only the application context is kept, so a helper built from an Activity does not hold
        // that Activity.
        this.context = context.getApplicationContext();
    }

    private Account[] accounts() {
        return AccountManager.get(context).getAccountsByType(context.getString(R.string.account_type));
    }

    public void setMode(ContactsSyncMode mode) {
        Logger2.info("contacts", "contacts sync mode: " + mode);
        for (Account account : accounts()) {
            // With OFF the framework stops scheduling contacts syncs for the account on its own;
            // refresh still works, since requestSync is a manual request.
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, mode == ContactsSyncMode.ON);
        }
        if (mode == ContactsSyncMode.ON) {
            refresh();
        }
    }

    /** Asks the sync framework to sync the app's contacts now (local changes up, server changes down). */
    public void refresh() {
        Bundle extras = new Bundle();
        // MANUAL and EXPEDITED together ask for a one-off run that is not held back by the
        // automatic sync setting and starts as soon as possible.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        for (Account account : accounts()) {
            ContentResolver.requestSync(account, ContactsContract.AUTHORITY, extras);
        }
    }
}
