package common;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.account2.ContactApi;
import app.imageloader.Logger2;
import app.model.ClientContact;
import app.model.ContactOperations;
import app.model.RtuContact;

/**
 * One contacts sync of the app's account: the server's contact list (v2) and each contact's vCard
 * into the address book. A contact that changed on the server is read again, one that left it is
 * removed; a contact deleted here is deleted on the server and then removed, one edited here
 * (SYNC_MARK_EDITED) is written to the server, one added here (no guid yet) is created on it.
 * Phone contacts then get their mirrors (ContactOperations.syncContacts). Runs on the caller's
 * thread (the sync adapter's).
 */
public class ContactSyncer {
    private static final int SYNC_MARK_SYNCED = 1000;
    private static final int SYNC_MARK_EDITED = 1002;

    public interface SyncListener {
        void onSuccess();

        void onError();
    }

    private final Context context;
    private final ContactApi contactApi;

    public ContactSyncer(Context context, ContactApi contactApi) {
        this.context = context.getApplicationContext();
        this.contactApi = contactApi;
    }

    public void sync(Account account, SyncListener listener) {
        try {
            Map<String, RtuContact> remote = new LinkedHashMap<>();
            for (RtuContact contact : contactApi.getContactList(0).execute()) {
                remote.put(contact.getGuid(), contact);
            }
            for (ClientContact local : (List<ClientContact>) ContactOperations.loadContacts(context, account)) {
                RtuContact server = TextUtils.isEmpty(local.guid) ? null : remote.remove(local.guid);
                if (local.deleted) {
                    if (server != null) contactApi.deleteContact(null, local.guid).execute();
                    ContactOperations.deleteContact(context, local);
                } else if (TextUtils.isEmpty(local.guid)) {
                    local.guid = contactApi.createContact(null, local.getDisplayName(), local.phoneNumber, local.email,
                            local.buildVCard(null, false)).execute();
                    local.syncMark = SYNC_MARK_SYNCED;
                    ContactOperations.updateContact(context, local);
                } else if (server == null) {
                    ContactOperations.deleteContact(context, local);
                } else if (local.syncMark == SYNC_MARK_EDITED) {
                    contactApi.updateContact(local.guid, local.getDisplayName(), local.phoneNumber, local.email,
                            local.buildVCard(vCardOf(local.guid), false)).execute();
                    local.syncMark = SYNC_MARK_SYNCED;
                    ContactOperations.updateContact(context, local);
                } else if (local.rcChangeTime != server.getChangeTime()) {
                    local.fromRtuContact(server);
                    local.parseVCard(vCardOf(local.guid));
                    ContactOperations.updateContact(context, local);
                }
            }
            for (RtuContact server : remote.values()) {
                ClientContact contact = new ClientContact(server);
                contact.favorite = server.isFavorite();
                contact.parseVCard(vCardOf(server.getGuid()));
                ContactOperations.createContact(context, contact, false);
            }
            ContactOperations.syncContacts(context, account);
            listener.onSuccess();
        } catch (Exception e) {
            Logger2.error("contacts", "contacts sync failed", e);
            listener.onError();
        }
    }

    /** The contact's vCard (base64) on the server, or null when it has none. */
    private String vCardOf(String guid) {
        try {
            return contactApi.getContactByGuid(guid).execute();
        } catch (Exception e) {
            Logger2.warn("contacts", "no vCard for " + guid + ": " + e);
            return null;
        }
    }
}
