/*
 * Reads, writes and deletes Android contacts-provider data for the app's account type, and
 * resolves phone numbers to display names, organization text, photo URIs and lookup keys. Provider
 * rows become ClientContact objects through loadContact, which loadContacts and loadContactByUri
 * build on. createContact and updateContact turn a ClientContact back into one applyBatch of
 * ContentProviderOperations, where back-reference 0 is the raw contact insert. syncContacts
 * matches phone rows of other accounts against this account's rows marked with
 * ClientContact.nonRtuGuid, adding linked raw contacts through addRtuPhoneToContact and deleting
 * unmatched or duplicate ones. Two static maps, shared by all callers, cache names and photo URIs
 * by number, and the public remove methods evict every +7/8/7 spelling of a number.
 */
package app.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.callforward.StringIds;
import app.imageloader.CallUtils;
import app.imageloader.Logger2;
import ru.bralelix.rtuclient.App;
import factory.IntentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Used only through its static members and its nested class; being abstract, it cannot be
 * instantiated directly.
 */
public abstract class ContactOperations {

    /**
     * Maps a number, exactly as passed to findPhotoUri, to the display-photo or thumbnail URI
     * found for it. Only hits are stored, so a number without a readable photo is looked up again
     * on each call. volatile covers only the field reference; the entries live in a plain HashMap.
     */
    private static volatile HashMap<String, Uri> photoUriCache = new HashMap<>();
    /**
     * Maps a number to its display name. A lookup that found nothing is stored as "", so repeated
     * misses need no query, and queryDisplayName turns "" back into null.
     */
    private static volatile HashMap<String, String> nameCache = new HashMap<>();

    /**
     * Two queries: the LOOKUP_KEY of the first row of contactUri, then every phone row with that
     * lookup key. A number is kept only when its type is TYPE_CUSTOM and its label equals
     * phoneType. The result is an empty list when nothing matches.
     */
    public static List getPhoneNumbers(
            final ContentResolver contentResolver,
            final Uri contactUri,
            final String phoneType) {

        Logger2.debug("getRtuClientNumber", "lookup for " + contactUri);
        String Lookup = null;
        Cursor cursor = contentResolver.query(contactUri, null, null, null, null);
        try {
            // Only the first row is read, so a URI that matches several contacts yields the first
            // contact's key. With no rows, Lookup stays null and is still passed as the selection
            // argument.
            if (cursor.moveToFirst())
                Lookup = cursor.getString(cursor.getColumnIndexOrThrow(
                        ContactsContract.Contacts.LOOKUP_KEY));
        } finally {
            CallUtils.closeQuietly(cursor);
        }

        Logger2.debug("getRtuClientNumber", "lookup for " + contactUri + " (" + Lookup + ")");

        final ArrayList<String> workNumber = new ArrayList<>();

        String Number;
        int type1;
        String rtuClient;

        String[] selectionvalues = new String[1];
        selectionvalues[0] = Lookup;

        Cursor phones = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?",
                selectionvalues,
                null
        );
        try {
            while (phones.moveToNext()) {
                Number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                type1 = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                rtuClient = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));

                Logger2.debug("getRtuClientNumber", Number + ", " + type1 + ", " + rtuClient);

                // Both the type and the label must match, and the label comparison is
                // case-sensitive. Example: a TYPE_CUSTOM row whose label equals phoneType and
                // whose number is non-empty is added, while the same label on a TYPE_WORK row is
                // skipped.
                if ((type1 == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) && (rtuClient != null)) {
                    if (rtuClient.equals(phoneType)) {
                        if (!TextUtils.isEmpty(Number)) {
                            workNumber.add(Number);
                        }
                    }
                }
            }
        } finally {
            phones.close();
        }
        return workNumber;
    }

    /**
     * Reads every data row of one raw contact into a ClientContact. For repeated kinds (name,
     * organization, photo, email, main number) the last row read wins, while extra numbers and
     * groups accumulate. contactId is the aggregate contact's id, read from the name row.
     */
    public static ClientContact loadContact(final Context context, final String contactId) {

        // The groups are loaded once before the scan, so each GroupMembership row can be mapped
        // from its group row id to a guid without another query.
        final List groups = loadGroups(context);

        // All data kinds come from one query on RAW_CONTACT_ID, so contactId must be a raw contact
        // id. Rows are dispatched by MIMETYPE, and kinds without a case fall to default and are
        // ignored.
        final Cursor dataCursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.RAW_CONTACT_ID + " = ?",
                new String[]{contactId},
                null);

        // Fields with no matching row keep the defaults from ClientContact's constructor. rawId is
        // the argument as given.
        final ClientContact someContact = new ClientContact();
        someContact.rawId = contactId;

        try {
            while (dataCursor.moveToNext()) {
                final String mime = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                switch (mime) {
                    case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                        someContact.firstName = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                        someContact.lastName = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                        someContact.contactId = dataCursor.getLong(dataCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                        break;

                    case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                        // DATA1 is the provider's COMPANY column and DATA6 its JOB_DESCRIPTION
                        // column. updateContact, createContact and queryOrganization use the same
                        // pair.
                        someContact.company = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA1));
                        someContact.heldPost = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA6));
                        break;

                    case ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
                        // This is the thumbnail blob stored in the data row, and it goes to
                        // originalPhoto. The full-size display photo is read separately below into
                        // photo. A row with a null blob leaves the earlier value in place.
                        final byte[] bytes = dataCursor.getBlob(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                        if (bytes != null) {
                            someContact.originalPhoto = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        }
                        break;

                    case ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE:
                        // The membership row holds the group's row id. A group missing from the
                        // preloaded list yields null and adds no guid.
                        final AccountInfo group = AccountInfo.findByRawId(groups, dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID)));
                        if (group != null) {
                            someContact.groupGuids.add(group.guid);
                        }
                        break;

                    case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                        // Only ADDRESS is read. The email TYPE and LABEL columns are ignored.
                        someContact.email = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                        break;

                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:

                        final int type = dataCursor.getInt(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        final String number = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        final String label = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                        // && binds tighter than ||, so this reads as (label is non-empty and
                        // equals the main-number label) OR (type is TYPE_CUSTOM). Any TYPE_CUSTOM
                        // phone becomes the main number whatever its label. The last matching row
                        // wins, and every other row goes to additionalNumbers, even when its number is
                        // null.
                        if (!TextUtils.isEmpty(label) && label.equals(context.getString(StringIds.mainNumberLabel)) || type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                            someContact.phoneNumber = number;
                        else
                            someContact.additionalNumbers.add(number);
                        break;

                    default:
                        break;
                }
            }
        } finally {
            CallUtils.closeQuietly(dataCursor);
        }

        // Long.parseLong throws NumberFormatException for a non-numeric id, and it does so only
        // after the data scan has run. The display photo comes from the raw contact's
        // display_photo sub-path.
        final Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, Long.parseLong(contactId));
        final Uri displayPhotoUri = Uri.withAppendedPath(uri, "display_photo");

        try {
            // When there is no display photo, this throws FileNotFoundException, an IOException.
            // The catch below takes it and photo stays null.
            final AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(displayPhotoUri, "r");
            if (fd != null) {
                // Hand-written try-with-resources: if decoding throws, the descriptor is closed,
                // any close error is attached as suppressed, and the original error is rethrown.
                // Precise rethrow lets this compile, because only IOException or unchecked errors
                // can come out of the block.
                try {
                    someContact.photo = BitmapFactory.decodeStream(fd.createInputStream());
                } catch (Throwable throwable) {
                    try {
                        fd.close();
                    } catch (Throwable another) {
                        throwable.addSuppressed(another);
                    }
                    throw throwable;
                }
            }
            // The descriptor is closed on the normal path once decoding has finished.
            if (fd != null) {
                fd.close();
            }
        } catch (IOException e) {
            // photo not found
        }

        return someContact;
    }

    /**
     * Deletes without CALLER_IS_SYNCADAPTER, so the provider only flags the raw contact as deleted
     * for sync and does not remove it at once. deleteRawContactById passes the flag instead. The
     * repository is refreshed afterwards.
     */
    public static void deleteRawContact(final Context context,
                                        final String rawcontactId) {

        Uri deleteUri = Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, rawcontactId);
        context.getContentResolver().delete(deleteUri, null, null);
        refreshContacts();
    }

    /**
     * Writes SYNC2 = 1002 on one raw contact as a sync adapter, so the provider does not set the
     * dirty flag for this change. A null id becomes the string "null" and matches no row. Failures
     * are logged and swallowed, and refreshContacts runs only after a successful batch.
     */
    public static void markToEditContact(final Context context, final Long rawContactId) {

        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        final String[] args = new String[]{String.valueOf(rawContactId)};

        final ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                ContactsContract.RawContacts.CONTENT_URI
                        .buildUpon()
                        .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                        .build());
        // The value is written as an int. loadContacts and loadContactByUri read SYNC2 back with
        // getInt into syncMark.
        builder.withValue(ContactsContract.RawContacts.SYNC2, 1002);
        builder.withSelection(ContactsContract.RawContacts._ID + " = ?", args);
        ops.add(builder.build());

        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            refreshContacts();
        } catch (final Exception e) {
            Logger2.error("Something went wrong during markToEditContact with rawId:" + rawContactId, e);
            e.printStackTrace();
        }
    }

    // iterate entire table and sync Local numbers with Remote numbers
    public static void syncContacts(final Context context,
                                    final Account account) throws OperationApplicationException, RemoteException {

        // A null context or account is a silent no-op. Any other failure from the adds or deletes
        // propagates to the caller.
        if (context == null)
            return;

        if (account == null)
            return;

        // Every phone row on the device is read, across all accounts. Rows of account.type whose
        // data_sync1 equals nonRtuGuid become linked rows. Other rows of account.type are dropped.
        // Rows of any other account, or with no account type, become local rows.
        final Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // The loop below reads these columns by position 0 to 7, so reordering this array breaks
        // the mapping. "data_sync1" is the DATA_SYNC1 column that addRtuPhoneToContact writes the
        // marker into.
        final String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                "data_sync1",
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                ContactsContract.RawContacts.ACCOUNT_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.Data.RAW_CONTACT_ID
        };

        final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        final List<LocalContact> allLocal = new ArrayList<>(); // все Local контакты

        final List<LocalContact> toRTU = new ArrayList<>(); // Local контакты с RTU Remote номерами

        final List<LocalContact> duplicates = new ArrayList<>(); // Local контакты с дублирующимися RTU Remote номерами (не должно быть!)

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    final String id = cursor.getString(0);
                    final String sync1 = cursor.getString(1);
                    final String display_name = cursor.getString(2);
                    final String number = cursor.getString(3);
                    final String mimetype = cursor.getString(4);
                    final String account_type = cursor.getString(5);
                    final String type = cursor.getString(6);
                    final String rawContactId = cursor.getString(7);

                    Logger2.debug("contacts", "{" + rawContactId + ", " + sync1 + ", " + display_name + ", " + number + ", " + mimetype + ", " + account_type + ", }");

                    final LocalContact contact = new LocalContact(id, sync1, display_name, number, mimetype, account_type, type, rawContactId);

                    if ((contact.accountType != null) && (contact.accountType.equals(account.type))) {
                        // getSync1 maps a null column to "", so equals never sees null here.
                        if (contact.getSync1().equals(ClientContact.nonRtuGuid)) {
                            // contains uses LocalContact.equals, which compares numbers only.
                            // Example: two linked rows for "+79001234567" put the first in toRTU
                            // and the second in duplicates.
                            if (!toRTU.contains(contact))
                                toRTU.add(contact);
                            else
                                duplicates.add(contact);
                        }
                    } else {
                        // allLocal can hold the same number many times. The toADD step removes
                        // repeats by number.
                        allLocal.add(contact);
                    }
                }
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        // контакты для добавления в RTU (локальные - RTU)
        final List<LocalContact> toADD = new ArrayList<>();

        // контакты для удаления из RTU (RTU - локальные) + дублирующиеся контакты
        final List<LocalContact> toDEL = new ArrayList<>();

        // A local number with no linked row of the same exact string is queued for adding.
        // Example: local "+79001112233" against linked "89001112233" does not match, so it is
        // added. toADD.contains removes repeats by number, so two local contacts sharing one
        // number produce one linked raw contact, tied to the first one met.
        for (final LocalContact local : allLocal) {
            boolean flag = false;
            for (final LocalContact contact : toRTU) {
                if (local.getNumber().equals(contact.getNumber())) {
                    flag = true;
                    break;
                }
            }
            if (!flag)
                if (!toADD.contains(local))
                    toADD.add(local);
        }

        // A linked row whose number appears in no local row is queued for deletion. Duplicates are
        // not examined here; they join toDEL just before the deletions.
        for (final LocalContact contact : toRTU) {
            boolean flag = false;
            for (final LocalContact local : allLocal) {
                if (local.getNumber().equals(contact.getNumber())) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                toDEL.add(contact);
            }
        }

        // Each add is its own batch. An exception ends the loop and propagates, so the deletions
        // below do not run.
        for (final LocalContact localContact : toADD) {
            Logger2.info("add contact: " + LocalContact.rawContactIdOf(localContact));
            addRtuPhoneToContact(context, localContact);
        }

        for (final LocalContact localContact : duplicates) {
            Logger2.info("duplicated contacts: " + LocalContact.rawContactIdOf(localContact));
        }

        // Duplicates are removed by their own raw contact id, through deleteRawContactById, which
        // rethrows any failure unchecked.
        toDEL.addAll(duplicates);
        for (final LocalContact localContact : toDEL) {
            Logger2.info("delete contact: " + LocalContact.rawContactIdOf(localContact));
            deleteRawContactById(context, LocalContact.rawContactIdOf(localContact));
        }
    }

    /**
     * Strips everything but digits, then rewrites a leading 7 or 8 as +7 when more than 10 digits
     * remain. Example: "8 (900) 123-45-67" becomes "89001234567", then "+79001234567". "+7 900 123
     * 45 67" gives the same result. A 10-digit "9001234567" is returned as is. A null argument
     * throws NullPointerException in replaceAll.
     */
    public static String formatPhoneNumber(String phone) {

        phone = stripNonDigits(phone);
        if (phone.length() > 10 && (phone.startsWith("7") || phone.startsWith("8"))) {
            phone = "+7" + phone.substring(1);
        }
        return phone;
    }

    /**
     * Removes every character outside ASCII 0-9, including a leading '+'.
     */
    public static String stripNonDigits(final String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    /**
     * Asks the contacts repository from the app's DI container to reload. deleteRawContact and
     * markToEditContact call it after writing.
     */
    public static void refreshContacts() {

        App.Companion.getDiContainer().getContactsRepository().refresh();
    }

    /**
     * Inserts a Settings row for account.name. The account type comes from the app's resources,
     * not from account.type. UNGROUPED_VISIBLE is stored as 1 or 0.
     */
    public static void setUngroupedVisible(final Context context,
                                           final Account account,
                                           final boolean visible) {

        final ContentValues values = new ContentValues();
        values.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
        values.put(ContactsContract.Settings.ACCOUNT_TYPE, context.getString(StringIds.accountType));
        values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, visible ? 1 : 0);

        context.getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, values);
    }

    /**
     * The intent from IntentFactory gets its data and action replaced: ACTION_VIEW on the contacts
     * authority's data path with the given id appended as is. The activity is started from the
     * given context.
     */
    public static void startEditActivity(final Context context, final String rawContactId) {

        final Intent intent = IntentFactory.getInstance(context).getIntents().createNewContactIntent(0);
        final Uri dataUri = Uri.parse("content://com.android.contacts/data/" + rawContactId);
        intent.setData(dataUri);
        intent.setAction(Intent.ACTION_VIEW);

        Logger2.info("startActivity(): AndroidContactOperations: startRtuClientEditActivity() " + intent);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as startEditActivity but starts it from the fragment, so the result
     * returns to that fragment with requestCode.
     */
    public static void startEditActivityForResult(final Fragment fragment,
                                                  final String rawContactId,
                                                  final int requestCode) {

        final Intent intent = IntentFactory.getInstance(fragment.getActivity()).getIntents().createNewContactIntent(0);
        final Uri dataUri = Uri.parse("content://com.android.contacts/data/" + rawContactId);
        intent.setData(dataUri);
        intent.setAction(Intent.ACTION_VIEW);

        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds one batch for an existing raw contact. Update operations whose selection matches no
     * row change nothing, so a missing name, email or action row is not created. The organization
     * row is the exception: it is inserted when the stored contact had neither company nor
     * heldPost. Errors are only logged, and the caller gets no result.
     */
    public static void updateContact(final Context context,
                                     final ClientContact contact) {

        // A null contact returns before anything is read or written.
        if (contact == null) {
            return;
        }

        Logger2.debug("dbg", "update contact: " + contact);

        // The stored contact is loaded only to choose between inserting and updating the
        // organization row below. This costs one more full data scan of the raw contact before the
        // batch.
        final ClientContact oldContact = loadContact(context, contact.rawId);

        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Writes given and family name to every StructuredName row of this raw contact. Other name
        // columns are not set here.
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.firstName);
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.lastName);
        builder.withSelection(ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contact.rawId});
        ops.add(builder.build());

        // The extra-action row uses a custom MIME type from resources. Organization's DATA1-3
        // constants serve only as generic column names: DATA1 gets the number, and DATA2 and DATA3
        // both get the extra-action label.
        final ContentProviderOperation.Builder builder1 = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
        builder1.withValue(ContactsContract.CommonDataKinds.Organization.DATA1, contact.phoneNumber);
        builder1.withValue(ContactsContract.CommonDataKinds.Organization.DATA2, context.getString(StringIds.extraActionLabel));
        builder1.withValue(ContactsContract.CommonDataKinds.Organization.DATA3, context.getString(StringIds.extraActionLabel));
        builder1.withSelection(ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[]{context.getString(StringIds.extraActionMimeType), contact.rawId});
        ops.add(builder1.build());

        // Phone.NUMBER, TYPE and LABEL are the DATA1, DATA2 and DATA3 columns, the same ones
        // createContact fills for the call-action row. TYPE and LABEL both receive the call-action
        // label string.
        final ContentProviderOperation.Builder builder2 = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
        builder2.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.phoneNumber);
        builder2.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, context.getString(StringIds.callActionLabel));
        builder2.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, context.getString(StringIds.callActionLabel));
        builder2.withSelection(ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[]{context.getString(StringIds.callActionMimeType), contact.rawId});
        ops.add(builder2.build());

        // Updates the raw contact row as a sync adapter. Unlike createContact, a syncMark of 0 is
        // written here as 0.
        final ContentProviderOperation.Builder builder5 = ContentProviderOperation.newUpdate(ContactsContract.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build());
        builder5.withValue(ContactsContract.RawContacts.SYNC1, contact.guid);
        builder5.withValue(ContactsContract.RawContacts.SYNC2, contact.syncMark);
        builder5.withValue(ContactsContract.RawContacts.SYNC3, contact.rcChangeTime);
        builder5.withValue(ContactsContract.RawContacts.STARRED, contact.favorite ? "1" : "0");
        builder5.withSelection(ContactsContract.RawContacts._ID + " = ?", new String[]{contact.rawId});
        ops.add(builder5.build());

        final ContentProviderOperation.Builder builder3 = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
        builder3.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.phoneNumber);
        // Only the TYPE_CUSTOM phone row receives phoneNumber, matching loadContact, which treats
        // TYPE_CUSTOM as the main number.
        builder3.withSelection(ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, contact.rawId, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)});
        ops.add(builder3.build());

        // The extra numbers are replaced as a whole. This delete removes every TYPE_OTHER phone
        // row, then one insert per additionalNumbers entry follows. The delete must come first in
        // the batch, or it would also remove the rows just inserted. Phone rows of other types are
        // left in place.
        final ContentProviderOperation.Builder builder8 = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
        builder8.withSelection(ContactsContract.Contacts.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, contact.rawId, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)});
        ops.add(builder8.build());

        // In single-number mode the delete above still runs but nothing is inserted again, so all
        // TYPE_OTHER rows of the contact are removed.
        if (!CallUtils.isSingleNumberMode()) {
            // additionalNumbers is treated as a List<String>. Each entry becomes one TYPE_OTHER
            // phone row linked to this raw contact by rawId.
            for (final String phone : (List<String>) contact.additionalNumbers) {
                final ContentProviderOperation.Builder builder4 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder4.withValue(ContactsContract.Data.RAW_CONTACT_ID, contact.rawId);
                builder4.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                builder4.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
                builder4.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                ops.add(builder4.build());
            }
        }

        // If the raw contact has several Email rows, all of them receive the same address.
        final ContentProviderOperation.Builder builder6 = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
        builder6.withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, contact.email);
        builder6.withSelection(ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, contact.rawId});
        ops.add(builder6.build());

        // A null photo deletes every Photo row of the raw contact. Otherwise a new JPEG row at
        // quality 90 is inserted as super primary, and existing Photo rows are not deleted first.
        // createContact writes PNG instead.
        if (contact.photo == null) {
            final ContentProviderOperation.Builder builder9 = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
            builder9.withSelection(ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[]{ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, contact.rawId});
            ops.add(builder9.build());
        } else {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            contact.photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);

            final ContentProviderOperation.Builder builder11 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder11.withValue(ContactsContract.Data.RAW_CONTACT_ID, contact.rawId);
            builder11.withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
            builder11.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            builder11.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray());
            ops.add(builder11.build());
        }

        // loadContact leaves both fields null when no Organization row was read, and in that case
        // a row is inserted. Otherwise every Organization row of the raw contact is updated.
        if ((oldContact.company == null) && (oldContact.heldPost == null)) {
            final ContentProviderOperation.Builder builderOrg = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builderOrg.withValue(ContactsContract.Data.RAW_CONTACT_ID, contact.rawId);
            builderOrg.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            builderOrg.withValue(ContactsContract.CommonDataKinds.Organization.DATA1, contact.company);
            builderOrg.withValue(ContactsContract.CommonDataKinds.Organization.DATA6, contact.heldPost);
            ops.add(builderOrg.build());
        } else {
            final ContentProviderOperation.Builder builderOrg = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            builderOrg.withValue(ContactsContract.CommonDataKinds.Organization.DATA1, contact.company);
            builderOrg.withValue(ContactsContract.CommonDataKinds.Organization.DATA6, contact.heldPost);
            builderOrg.withSelection(ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[]{ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, contact.rawId});
            ops.add(builderOrg.build());
        }

        // The favourite flag is written to the aggregate contact as well as the raw contact.
        // contact.contactId holds the aggregate id here (loadContact and loadContacts read it from
        // CONTACT_ID).
        final ContentProviderOperation.Builder contactBuilder = ContentProviderOperation.newUpdate(ContactsContract.Contacts.CONTENT_URI);
        contactBuilder.withSelection(ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(contact.contactId)});
        Logger2.info("setFavoriteFlag (" + contact.getDisplayName() + "): " + contact.favorite);
        contactBuilder.withValue(ContactsContract.Contacts.STARRED, contact.favorite ? "1" : "0");
        ops.add(contactBuilder.build());

        // On failure the exception is logged and printed, and the caller gets no signal. The name
        // and photo caches are not touched here either way.
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (final Exception e) {
            Logger2.warn("Something went wrong during updating! " + e);
            e.printStackTrace();
        }
    }

    /**
     * Removes only the exact key. removeNameVariants calls this once per spelling.
     */
    private static void removeCachedName(String number) {
        nameCache.remove(number);
    }

    /**
     * findPhotoUri caches under the exact number it was given, so every spelling is evicted to
     * cover callers that used another form.
     */
    private static void removePhotoVariants(String number) {
        for (String variant : phoneVariants(number))
            photoUriCache.remove(variant);
    }

    /**
     * Numbers longer than 10 characters that start with +7, 8 or 7 expand to three spellings, in
     * the order +7, 8, 7. Example: "89001234567" gives rest "9001234567" and {"+79001234567",
     * "89001234567", "79001234567"}. "+79001234567" gives the same set. Any other input yields
     * only itself. The length counts the '+' and any separators, since nothing is normalized here.
     */
    private static String[] phoneVariants(String num) {
        String[] variants = {num};
        if (num.length() > 10
                && (num.startsWith("+7") || num.startsWith("8") || num.startsWith("7"))) {
            String rest = num.startsWith("+7")
                    ? num.substring(2)
                    : num.substring(1);
            variants = new String[]{"+7" + rest, "8" + rest, "7" + rest};
        }
        return variants;
    }

    private static String queryDisplayName(Context context, String number) {
        // A cached miss is stored as "", so it returns null at once without querying again until
        // the entry is evicted.
        if (nameCache.containsKey(number)) {
            String s = nameCache.get(number);
            return (s == null || "".equals(s)) ? null : s;
        }

        String name = null;
        final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        try {
            // PhoneLookup can match several contacts. Only the first row's DISPLAY_NAME is used.
            if ((cursor != null) && cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            CallUtils.closeQuietly(cursor);
        }

        // Hits and misses are both cached, so after contact edits a caller must use
        // removeNameVariants, removeNamesFor or clearNameCache to see the change.
        nameCache.put(number, name == null ? "" : name);
        return name;
    }

    /**
     * Resolves the number to a contact id through PhoneLookup, then reads Organization DATA6 of
     * that contact, which loadContact stores as heldPost. Any exception in either query yields
     * null.
     */
    private static String queryOrganization(Context context, String number) {
        final Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        final String CONTACT_ID_PROJECTION[] = new String[]{
                ContactsContract.PhoneLookup._ID
        };
        final String contactId;
        // PhoneLookup's _ID is the aggregate contact id. The first match is used, and the cursor
        // is closed by try-with-resources.
        try (Cursor cursor = context.getContentResolver().query(uri, CONTACT_ID_PROJECTION, null, null, null)) {
            contactId = (cursor != null && cursor.moveToNext())
                    ? cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID))
                    : null;
        } catch (Exception e) {
            return null;
        }
        if (contactId == null) return null;

        final Uri dataUri = ContactsContract.Data.CONTENT_URI;
        final String orgProjection[] = new String[]{
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Organization.DATA6
        };
        final String selection =
                ContactsContract.Data.CONTACT_ID + " = ? AND " +
                        ContactsContract.Data.MIMETYPE + " = ?";
        final String selectionArgs[] = new String[]{
                contactId,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
        };
        // Selects by CONTACT_ID, so the first Organization row of any raw contact in the aggregate
        // supplies the DATA6 value.
        try (Cursor cursor = context.getContentResolver().query(dataUri, orgProjection, selection, selectionArgs, null)) {
            return (cursor != null && cursor.moveToNext())
                    ? cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA6))
                    : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds one batch that creates a raw contact under accounts[0] of the app's type, with SYNC1
     * set to nonRtuGuid. The batch adds a phone row copying the local number and type, the
     * call-action and extra-action rows carrying the number, and a name row. It ends with an
     * aggregation exception joining the new raw contact to the local one. Back-reference 0 is the
     * raw contact insert, and any provider exception propagates to syncContacts.
     */
    private static void addRtuPhoneToContact(final Context context, final LocalContact localContact) throws OperationApplicationException, RemoteException {

        final String number = LocalContact.numberOf(localContact);
        final String phoneType = localContact.phoneType;
        // sync1 here holds the local display name. It is written below as the name row's
        // DISPLAY_NAME.
        final String sync1 = localContact.displayName;

        Logger2.debug("dbg", "addRTUPhoneToContact { " + number + ", " + phoneType + ", " + sync1 + " } localContact: " + localContact);

        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        final ContentResolver contentResolver = context.getContentResolver();
        // With no account of this type, accounts[0] throws ArrayIndexOutOfBoundsException before
        // anything is written.
        final Account[] accounts = AccountManager.get(context).getAccountsByType(context.getString(StringIds.accountType));
        final Account account = accounts[0];

        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
        builder.withValue(ContactsContract.RawContacts.SYNC1, ClientContact.nonRtuGuid);
        operations.add(builder.build());

        final ContentProviderOperation.Builder builder1 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder1.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
        builder1.withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        builder1.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        // phoneType is the TYPE column as read by syncContacts, so the new phone row keeps the
        // local row's type.
        builder1.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType);
        // This marker is what syncContacts checks in data_sync1 to recognise the row as linked on
        // the next run.
        builder1.withValue("data_sync1", ClientContact.nonRtuGuid);
        operations.add(builder1.build());

        final String type1 = context.getString(StringIds.groupTitle);
        // Example: with call-action label L and number N, the label becomes "L (N)".
        final String label = context.getString(StringIds.callActionLabel) + " " + "(" + number + ")";

        final ContentProviderOperation.Builder builder3 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder3.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
        builder3.withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, context.getString(StringIds.callActionMimeType));
        builder3.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        builder3.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type1);
        builder3.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, label);
        operations.add(builder3.build());

        final ContentProviderOperation.Builder builder2 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder2.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0);
        builder2.withValue(ContactsContract.CommonDataKinds.Organization.MIMETYPE, context.getString(StringIds.extraActionMimeType));
        builder2.withValue(ContactsContract.CommonDataKinds.Organization.DATA1, number);
        builder2.withValue(ContactsContract.CommonDataKinds.Organization.DATA2, context.getString(StringIds.extraActionLabel));
        builder2.withValue(ContactsContract.CommonDataKinds.Organization.DATA3, context.getString(StringIds.extraActionLabel));
        operations.add(builder2.build());

        final ContentProviderOperation.Builder nameBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        nameBuilder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
        nameBuilder.withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        nameBuilder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, sync1);
        operations.add(nameBuilder.build());

        // An update on AggregationExceptions sets the rule for the pair of raw contacts.
        // TYPE_KEEP_TOGETHER places the new raw contact in the local contact's aggregate, so its
        // action rows show on that contact.
        final ContentProviderOperation.Builder builder5 = ContentProviderOperation.newUpdate(ContactsContract.AggregationExceptions.CONTENT_URI);
        builder5.withValue(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER);
        builder5.withValueBackReference(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, 0);
        builder5.withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, LocalContact.rawContactIdOf(localContact));
        operations.add(builder5.build());

        contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
    }

    /**
     * Opens the URI read-only and closes it at once. Only an IOException counts as unreadable, and
     * a null descriptor also returns true.
     */
    private static boolean isUriReadable(Context context, Uri uri) {
        try {
            final AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(
                    uri,
                    "r");
            if (fd != null) {
                fd.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Drops every cached name, hits and misses alike.
     */
    public static void clearNameCache() {
        nameCache.clear();
    }

    /**
     * findDisplayName caches each spelling separately, so all of them must go. Example:
     * "89001234567" evicts "+79001234567", "89001234567" and "79001234567".
     */
    public static void removeNameVariants(String number) {
        for (String variant : phoneVariants(number))
            removeCachedName(variant);
    }

    /**
     * Evicts every spelling of each number in the collection.
     */
    public static void removeNamesFor(Collection<String> numbers) {
        for (String number : numbers)
            removeNameVariants(number);
    }

    /**
     * Drops every cached photo URI.
     */
    public static void clearPhotoCache() {
        photoUriCache.clear();
    }

    /**
     * Evicts every spelling of the number from the photo cache.
     */
    public static void removePhotoVariantsFor(String number) {
        removePhotoVariants(number);
    }

    /**
     * Evicts every spelling of each number in the collection from the photo cache.
     */
    public static void removePhotosFor(Collection<String> numbers) {
        for (String number : numbers)
            removePhotoVariantsFor(number);
    }

    /**
     * Everything after getOrCreateGroup goes in one batch in which back-reference 0 is the raw
     * contact insert. A group created here stays even if the batch fails. Requires at least one
     * account of the app's type and a non-null guid. A group id of 0 means no membership row is
     * added.
     */
    public static Uri createContact(final Context context,
                                    final ClientContact contact,
                                    final boolean preview) {

        // The group lookup or insert runs outside the batch below. A null result or a rawId of "0"
        // gives group_id 0.
        final AccountInfo group = getOrCreateGroup(context);
        final long group_id = (group != null) ? Long.parseLong(group.rawId) : 0L;

        // With no account of this type, accounts[0] throws ArrayIndexOutOfBoundsException.
        final Account[] accounts = AccountManager.get(context).getAccountsByType(context.getString(StringIds.accountType));
        final Account account = accounts[0];

        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        final ContentProviderOperation.Builder builder5 = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
        builder5.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
        builder5.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
        if (contact.guid.isEmpty())
            builder5.withValue(ContactsContract.RawContacts.SYNC1, "");
        else
            builder5.withValue(ContactsContract.RawContacts.SYNC1, contact.guid);
        // A syncMark of 0 is stored as 1001. Any other value is stored as given.
        if (contact.syncMark == 0) {
            builder5.withValue(ContactsContract.RawContacts.SYNC2, 1001);
        } else {
            builder5.withValue(ContactsContract.RawContacts.SYNC2, contact.syncMark);
        }
        // SYNC3 carries rcChangeTime, which loadContacts reads back with getLong.
        builder5.withValue(ContactsContract.RawContacts.SYNC3, contact.rcChangeTime);
        // STARRED is set on the insert and written again through a separate update once the batch
        // succeeds.
        builder5.withValue(ContactsContract.RawContacts.STARRED, contact.favorite ? "1" : "0");
        ops.add(builder5.build());

        final ContentProviderOperation.Builder builder2 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder2.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
        builder2.withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        builder2.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.phoneNumber);
        // The main number is stored as TYPE_CUSTOM with the main-number label (a label counts only
        // with TYPE_CUSTOM). loadContact reads it back as the main number, and updateContact
        // rewrites it, through that type.
        builder2.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
        builder2.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, context.getString(StringIds.mainNumberLabel));
        ops.add(builder2.build());

        // In single-number mode the extra numbers are not stored at all.
        if (!CallUtils.isSingleNumberMode()) {
            for (final String phone : (List<String>) contact.additionalNumbers) {
                final ContentProviderOperation.Builder builder8 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder8.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
                builder8.withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                builder8.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
                // TYPE_OTHER, the type updateContact replaces the extra numbers by.
                builder8.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                ops.add(builder8.build());
            }
        }
        builder2.withYieldAllowed(true);

        // The name row stores only given and family name.
        final ContentProviderOperation.Builder builber8 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builber8.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
        builber8.withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        builber8.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.firstName);
        builber8.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.lastName);
        ops.add(builber8.build());

        // The email row is inserted even when contact.email is null. TYPE_CUSTOM is set without a
        // LABEL.
        final ContentProviderOperation.Builder builder3 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder3.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0);
        builder3.withValue(ContactsContract.CommonDataKinds.Email.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        builder3.withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, contact.email);
        builder3.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);
        ops.add(builder3.build());

        // The organization row is inserted even when company and heldPost are null.
        final ContentProviderOperation.Builder builder9 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder9.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0);
        builder9.withValue(ContactsContract.CommonDataKinds.Organization.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        builder9.withValue(ContactsContract.CommonDataKinds.Organization.DATA1, contact.company);
        builder9.withValue(ContactsContract.CommonDataKinds.Organization.DATA6, contact.heldPost);
        ops.add(builder9.build());

        // The extra-action row, with the same columns updateContact later rewrites by MIME type
        // and raw contact id.
        final ContentProviderOperation.Builder builder10 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder10.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0);
        builder10.withValue(ContactsContract.CommonDataKinds.Organization.MIMETYPE, context.getString(StringIds.extraActionMimeType));
        builder10.withValue(ContactsContract.CommonDataKinds.Organization.DATA1, contact.phoneNumber);
        builder10.withValue(ContactsContract.CommonDataKinds.Organization.DATA2, context.getString(StringIds.extraActionLabel));
        builder10.withValue(ContactsContract.CommonDataKinds.Organization.DATA3, context.getString(StringIds.extraActionLabel));
        ops.add(builder10.build());

        // For this custom MIME type, DATA1-3 are the columns that Phone.NUMBER, TYPE and LABEL
        // name in updateContact, so both methods write the same three columns.
        final ContentProviderOperation.Builder builder11 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder11.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0);
        builder11.withValue(ContactsContract.CommonDataKinds.Organization.MIMETYPE, context.getString(StringIds.callActionMimeType));
        builder11.withValue(ContactsContract.CommonDataKinds.Organization.DATA1, contact.phoneNumber);
        builder11.withValue(ContactsContract.CommonDataKinds.Organization.DATA2, context.getString(StringIds.callActionLabel));
        builder11.withValue(ContactsContract.CommonDataKinds.Organization.DATA3, context.getString(StringIds.callActionLabel));
        ops.add(builder11.build());

        // The membership row is added only for a nonzero group id.
        if (group_id != 0L) {
            final ContentProviderOperation.Builder builder12 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder12.withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, 0);
            builder12.withValue(ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
            builder12.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, group_id);
            ops.add(builder12.build());
        }

        // PNG is lossless, so Bitmap.compress ignores the quality of 90 here.
        if (contact.photo != null) {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            contact.photo.compress(Bitmap.CompressFormat.PNG, 90, stream);

            final ContentProviderOperation.Builder builder13 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder13.withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, 0);
            builder13.withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
            builder13.withValue(ContactsContract.CommonDataKinds.Photo.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            builder13.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray());
            ops.add(builder13.build());
        }

        try {
            // results[0] belongs to the raw contact insert, the first operation, so its uri is the
            // new raw contact.
            final ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            if (results.length > 0) {
                final Uri raw_uri = results[0].uri;

                ContentValues values;
                values = new ContentValues();
                values.put(ContactsContract.RawContacts.STARRED, contact.favorite ? "1" : "0");
                context.getContentResolver().update(raw_uri, values, null, null);

                // Converts the raw contact URI into the lookup URI of the aggregate it joined. The
                // platform returns null if no aggregate is found.
                return ContactsContract.RawContacts.getContactLookupUri(context.getContentResolver(), raw_uri);
            }
        } catch (Exception e) {
            // Any failure, including the STARRED update, is logged, and null is returned.
            Logger2.error("Something went wrong during creation! ", e);
        }
        return null;
    }

    /**
     * A null contact is a no-op. Errors from the delete are logged, not thrown. Unlike
     * deleteRawContact, the repository is not refreshed.
     */
    public static void deleteContact(final Context context,
                                     final ClientContact contact) {

        if (contact == null) {
            return;
        }

        final String contactRowId = contact.rawId;

        try {
            deleteRawContactById(context, contactRowId);
        } catch (Exception e) {
            Logger2.error("Something went wrong during deleting! " + contact, e);
            e.printStackTrace();
        }
    }

    /**
     * Deletes as a sync adapter, so the provider removes the raw contact row instead of only
     * flagging it. A null id returns silently. A non-numeric id throws NumberFormatException,
     * which is rethrown like any provider error.
     */
    private static void deleteRawContactById(final Context context, final String contactId) {
        try {
            if (contactId == null)
                return;
            Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, Long.parseLong(contactId));

            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            final ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newDelete(rawContactUri
                            .buildUpon()
                            .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                            .build());
            builder.withYieldAllowed(true);
            ops.add(builder.build());

            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Throwable t) {
            // Checked provider exceptions leave as they are, without a throws clause, so callers
            // such as syncContacts see them as unchecked.
            throw sneakyThrow(t);
        }
    }

    /**
     * A null or empty number, or a null context, yields null.
     */
    public static String findDisplayName(Context context, String number) {
        if (number == null
                || TextUtils.isEmpty(number)
                || context == null) {
            return null;
        }

        // Spellings are tried in the order phoneVariants returns them, and the first non-null name
        // wins. Example: "89001234567" queries "+79001234567" first. Each spelling is queried and
        // cached on its own.
        for (String variant : phoneVariants(number)) {
            String name = queryDisplayName(context, variant);
            if (name != null)
                return name;
        }
        return null;
    }

    /**
     * The same empty-input rule and spelling order as findDisplayName, but results are not cached.
     */
    public static String findOrganization(Context context, String number) {
        if (number == null
                || TextUtils.isEmpty(number)
                || context == null) {
            return null;
        }

        for (String variant : phoneVariants(number)) {
            String org = queryOrganization(context, variant);
            if (org != null)
                return org;
        }
        return null;
    }

    /**
     * Synchronized on the class, so concurrent lookups do not both query. Without READ_CONTACTS
     * granted (0 is PERMISSION_GRANTED) on a platform that needs runtime permissions, it returns
     * null. The number is used exactly as given, without the +7/8/7 spellings.
     */
    public static synchronized Uri findPhotoUri(Context context, String number) {
        if (CallUtils.isRuntimePermissionsRequired()
                && androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) != 0) {
            return null;
        }

        // A cached URI is checked again. If it can no longer be opened, the entry is dropped and
        // null is returned, without a fresh lookup in this call.
        if (photoUriCache.containsKey(number)) {
            Uri uri = photoUriCache.get(number);
            if (!isUriReadable(context, uri)) {
                photoUriCache.remove(number);
                return null;
            }
            return uri;
        }

        // Lookup contact by phone number
        final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        final ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(
                uri,
                new String[]{ContactsContract.PhoneLookup._ID},
                null, null, null);
        String contactId = null;
        try {
            // Only the first PhoneLookup row is used to pick the contact.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToNext();
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
        } finally {
            CallUtils.closeQuietly(cursor);
        }

        if (contactId == null) return null;

        final Uri resultUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));

        // Look for DISPLAY PHOTO
        final Uri displayPhotoUri = Uri.withAppendedPath(resultUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        // The full-size display photo is preferred. The thumbnail under the photo directory is
        // tried next.
        if (isUriReadable(context, displayPhotoUri)) {
            photoUriCache.put(number, displayPhotoUri);
            return displayPhotoUri;
        }

        // Look for PHOTO
        final Uri photoUri = Uri.withAppendedPath(resultUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        if (isUriReadable(context, photoUri)) {
            photoUriCache.put(number, photoUri);
            return photoUri;
        }

        // A miss is not cached, so the next call for this number queries again.
        return null;
    }

    /**
     * The same permission gate as findPhotoUri. Returns the LOOKUP_KEY of the first PhoneLookup
     * match, and null on no match or on any exception.
     */
    public static String findLookupKey(Context context, String phoneNumber) {
        if (CallUtils.isRuntimePermissionsRequired()
                && androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) != 0) {
            return null;
        }

        final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        ContentResolver contentResolver = context.getContentResolver();
        final String[] CALLER_ID_PROJECTION = new String[]{
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.LOOKUP_KEY};
        try {
            try (Cursor cursor = contentResolver.query(uri, CALLER_ID_PROJECTION, null, null, null)) {
                if (cursor != null && cursor.moveToNext()) {
                    return cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Loads each raw contact of account.type, for any account name and including rows flagged
     * DELETED, through loadContact. It then overlays the sync columns and the aggregate id, and
     * sets favorite from the aggregate's STARRED. shouldSkip decides which contacts are kept.
     */
    public static List loadContacts(final Context context,
                                    final Account account) {

        final ArrayList<ClientContact> contacts = new ArrayList<>();
        final Uri RawUri = ContactsContract.RawContacts.CONTENT_URI;
        final Uri Uri = ContactsContract.Contacts.CONTENT_URI;

        final String[] projectionRAW = new String[]{
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.DELETED,
                ContactsContract.RawContacts.SYNC1,
                ContactsContract.RawContacts.SYNC2,
                ContactsContract.RawContacts.SYNC3,
                ContactsContract.RawContacts.STARRED,
                ContactsContract.RawContacts.CONTACT_ID};

        final String[] projectionS = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.STARRED
        };

        // Raw contacts of the given account type
        Cursor cursorRAW = null;
        Cursor cursorS = null;
        try {
            String whereClause = ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? ";

            String[] selectionArgs = new String[]{account.type};

            cursorRAW = context.getContentResolver().query(
                    RawUri,
                    projectionRAW,
                    whereClause,
                    selectionArgs,
                    null);

            // All aggregate contacts are read once and rescanned per raw contact, so the cost
            // grows with raw contacts times contacts.
            cursorS = context.getContentResolver().query(
                    Uri,
                    projectionS,
                    null,
                    null,
                    null);

            while (cursorRAW != null && cursorRAW.moveToNext()) {
                final ClientContact contact = loadContact(
                        context,
                        cursorRAW.getString(cursorRAW.getColumnIndex(ContactsContract.RawContacts._ID)));
                contact.deleted = "1".equals(cursorRAW.getString(cursorRAW.getColumnIndex(ContactsContract.RawContacts.DELETED)));
                contact.guid = cursorRAW.getString(cursorRAW.getColumnIndex(ContactsContract.RawContacts.SYNC1));
                contact.syncMark = cursorRAW.getInt(cursorRAW.getColumnIndex(ContactsContract.RawContacts.SYNC2));
                contact.rcChangeTime = cursorRAW.getLong(cursorRAW.getColumnIndex(ContactsContract.RawContacts.SYNC3));
                contact.contactId = cursorRAW.getLong(cursorRAW.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));

                // A contact without a main number is treated as deleted before shouldSkip is
                // applied.
                if (TextUtils.isEmpty(contact.phoneNumber)) {
                    contact.deleted = true;
                }

                // favorite is set after the add, and the list holds the same object, so the value
                // still shows in the result.
                if (!contact.shouldSkip()) {
                    contacts.add(contact);
                }

                // rescan the contacts table for every raw contact
                if (cursorS != null) {
                    // Moving to -1 rewinds the cursor, so moveToNext starts again at the first
                    // row.
                    cursorS.moveToPosition(-1);
                }
                while (cursorS != null && cursorS.moveToNext()) {

                    long id = cursorS.getLong(cursorS.getColumnIndex(ContactsContract.Contacts._ID));

                    // The match is on the aggregate id read from RawContacts.CONTACT_ID. The loop
                    // does not stop at the first match.
                    if (contact.contactId == id) {

                        contact.favorite = ("1").equals(cursorS.getString(cursorS.getColumnIndex(ContactsContract.Contacts.STARRED)));
                    }
                }
            }
        } finally {
            CallUtils.closeQuietly(cursorRAW);
            CallUtils.closeQuietly(cursorS);
        }

        return contacts;
    }

    /**
     * Reads every group on the device, from all accounts. ACCOUNT_TYPE is queried but not stored,
     * and account receives the account name.
     */
    public static List<AccountInfo> loadGroups(final Context context) {

        final List<AccountInfo> result = new ArrayList<>();
        final String[] projection = new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_TYPE, ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.SYNC1};
        final Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, projection, null, null, null);

        try {
            while (cursor.moveToNext()) {
                final AccountInfo info = new AccountInfo();
                info.rawId = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups._ID));
                info.title = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
                info.guid = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.SYNC1));
                info.account = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
                result.add(info);
            }
        } finally {
            CallUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Returns null when contactUri has no row. Otherwise it returns the contact's non-empty
     * numbers with exact-string repeats removed. The HashSet does not keep the original order.
     */
    public static List getDistinctNumbers(final ContentResolver contentResolver,
                                          final Uri contactUri) {

        final List result = null;
        Cursor cursor = contentResolver.query(contactUri, null, null, null, null);
        try {
            if ((cursor != null) && (cursor.moveToFirst())) {
                final String cursorLookup = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
                final List temp = queryNumbers(contentResolver, cursorLookup);
                final HashSet uniqueElements = new HashSet(temp);
                return new ArrayList(uniqueElements);
            }
        } finally {
            CallUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Collects non-empty numbers from every phone row with this lookup key, whatever their type or
     * label.
     */
    private static ArrayList queryNumbers(final ContentResolver resolver, final String LookupKey) {

        final ArrayList<String> result = new ArrayList<>();

        final Cursor phones = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?",
                new String[]{LookupKey},
                null
        );
        try {
            while (phones.moveToNext()) {
                String Number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (!TextUtils.isEmpty(Number)) {
                    result.add(Number);
                }
            }
        } finally {
            CallUtils.closeQuietly(phones);
        }
        return result;
    }

    /**
     * The URI's cursor must expose RAW_CONTACT_ID and STARRED, or getColumnIndexOrThrow throws
     * IllegalArgumentException. A data-row URI is one that does. Returns null when the URI has no
     * row or the raw contact row is missing.
     */
    public static ClientContact loadContactByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String rowId = null;
        boolean favorite = false;

        final Cursor cursor_lookup = context.getContentResolver().query(uri, null, null, null, null);
        try {
            if ((cursor_lookup != null) && (cursor_lookup.moveToFirst())) {
                rowId = cursor_lookup.getString(cursor_lookup.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID));
                // favorite comes from STARRED on this cursor, not from the raw contact query
                // below.
                favorite = cursor_lookup.getString(cursor_lookup.getColumnIndexOrThrow(ContactsContract.Contacts.STARRED)).equals("1");
            }
        } finally {
            CallUtils.closeQuietly(cursor_lookup);
        }

        if (rowId == null)
            return null;

        // Unlike loadContacts, contactId here comes only from the name row, and an empty phone
        // number does not mark the contact deleted.
        final ClientContact contact = loadContact(context, rowId);
        contact.favorite = favorite;

        final Uri RawUri = ContactsContract.RawContacts.CONTENT_URI;

        final String[] projectionRAW = new String[]{
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.DELETED,
                ContactsContract.RawContacts.SYNC1,
                ContactsContract.RawContacts.SYNC2,
                ContactsContract.RawContacts.SYNC3,
                ContactsContract.RawContacts.STARRED
        };

        String selectionClause = ContactsContract.RawContacts._ID + " = ?";

        String[] selectionArgs = new String[]{rowId};

        final Cursor cursorRAW = context.getContentResolver().query(RawUri, projectionRAW, selectionClause, selectionArgs, null);
        try {
            if (cursorRAW != null && cursorRAW.moveToNext()) {

                contact.deleted = "1".equals(cursorRAW.getString(cursorRAW.getColumnIndex(ContactsContract.RawContacts.DELETED)));
                contact.guid = cursorRAW.getString(cursorRAW.getColumnIndex(ContactsContract.RawContacts.SYNC1));
                contact.syncMark = cursorRAW.getInt(cursorRAW.getColumnIndex(ContactsContract.RawContacts.SYNC2));
                contact.rcChangeTime = cursorRAW.getLong(cursorRAW.getColumnIndex(ContactsContract.RawContacts.SYNC3));
            } else {
                return null;
            }
        } finally {
            CallUtils.closeQuietly(cursorRAW);
        }

        return contact;
    }

    /**
     * Finds an existing group by account type and title, not account name, and takes the first
     * match. Otherwise it creates one under the name of accounts[0], which requires at least one
     * account of that type. Returns null when the insert fails. account is not set on the
     * result in either path.
     */
    public static AccountInfo getOrCreateGroup(final Context context) {

        final String type = context.getString(StringIds.accountType);
        final Account[] accountVar = AccountManager.get(context).getAccountsByType(type);
        // accountVar[0] is read before the query, so the lookup path also needs an account of this
        // type.
        final String name = accountVar[0].name;
        final String title = context.getString(StringIds.groupTitle);

        final String whereClause = ContactsContract.Groups.ACCOUNT_TYPE + "=? AND " +
                ContactsContract.Groups.TITLE + "=?";

        final String[] whereArgs = new String[]{type, title};
        final String[] projection = new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.SYNC1};

        // Takes the first group with this account type and title, whatever account name it belongs
        // to.
        final Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, projection, whereClause, whereArgs, null);
        try {
            if ((cursor != null) && cursor.moveToFirst()) {
                final AccountInfo info = new AccountInfo();
                info.rawId = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups._ID));
                info.title = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
                info.guid = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.SYNC1));
                return info;
            }
        } finally {
            CallUtils.closeQuietly(cursor);
        }

        Logger2.info("create group");
        final ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.ACCOUNT_NAME, name);
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, type);
        values.put(ContactsContract.Groups.TITLE, title);
        // GROUP_VISIBLE 1 makes the group's members visible in contact lists.
        values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);

        final Uri result = context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values);

        if (result == null)
            return null;

        final AccountInfo info = new AccountInfo();
        // The new group's id is the last path segment of the insert URI.
        info.rawId = String.valueOf(ContentUris.parseId(result));
        info.title = title;
        // A group created here has no SYNC1 value yet, so guid is set to "".
        info.guid = "";

        Logger2.info("group was created: " + info.title + " == " + info.rawId);

        return info;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler asks for no
        // declaration. The cast is erased and the original throwable is thrown unchanged. The
        // declared return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * One phone data row read by syncContacts. equals and hashCode use only the number, so list
     * lookups treat rows with the same number string as one contact.
     */
    private static class LocalContact {
        public final String id;
        public final String displayName;
        public final String mimeType;
        public final String accountType;
        public final String phoneType;
        private final String number; // phone number
        private final String sync1; // value of the data_sync1 column
        /**
         * The raw contact that owns the row. It is the delete target and the partner in the
         * aggregation exception.
         */
        private final String rawContactId;

        public LocalContact(String id, String sync1, String dn, String ph, String mt, String at, String pt, String rawContactId) {
            this.id = id;
            this.displayName = dn;
            this.number = ph;
            this.mimeType = mt;
            this.accountType = at;
            this.phoneType = pt;
            this.sync1 = sync1;
            this.rawContactId = rawContactId;
        }

        /**
         * Returns the raw field, which may be null, unlike getNumber.
         */
        static String numberOf(LocalContact localContact) {
            return localContact.number;
        }

        static String rawContactIdOf(LocalContact localContact) {
            return localContact.rawContactId;
        }

        /**
         * A null number is returned as "", so comparisons in syncContacts never see null.
         */
        public String getNumber() {
            if (number == null) {
                return "";
            } else {
                return this.number;
            }
        }

        /**
         * A null data_sync1 is returned as "".
         */
        public String getSync1() {
            if (sync1 == null) {
                return "";
            } else {
                return this.sync1;
            }
        }

        /**
         * Two rows are equal when their non-null-mapped numbers are equal strings. Display name,
         * account and ids are ignored.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof LocalContact) {
                return this.getNumber().equals(((LocalContact) obj).getNumber());
            } else {
                return false;
            }
        }

        /**
         * Hashes the same value equals compares, so the two stay consistent.
         */
        @Override
        public int hashCode() {
            return this.getNumber().hashCode();
        }

        /**
         * Used in debug logs. Every field is printed, including a null number as "null".
         */
        @Override
        public String toString() {
            return "SomeContact: {\n" +
                    "id: " + id + "\n" +
                    "displayName: " + displayName + "\n" +
                    "number: " + number + "\n" +
                    "mimeType: " + mimeType + "\n" +
                    "accountType: " + accountType + "\n" +
                    "phoneType: " + phoneType + "\n" +
                    "sync1: " + sync1 + "\n" +
                    "rawContactId: " + rawContactId + "\n" +
                    "}\n";
        }
    }
}
