package contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;

import contactsync.ContactsSyncMode;
import ru.alloincognito.phone.R;
import settings.SettingsRepository;

/** Keeps the chosen contacts sync mode and applies it to the app's account in the sync framework. */
public final class ContactsSyncHelper {
    private final Context context;
    private final SettingsRepository settings;

    public ContactsSyncHelper(Context context, SettingsRepository settings) {
        this.context = context;
        this.settings = settings;
    }

    public void setMode(ContactsSyncMode mode) {
        settings.setContactsSyncMode(mode);
        for (Account account : AccountManager.get(context).getAccountsByType(context.getString(R.string.account_type))) {
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, mode == ContactsSyncMode.ON);
        }
    }
}
