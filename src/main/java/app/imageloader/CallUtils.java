/*
 * Static helpers with no state of their own, grouped around calls, contacts, permissions and
 * simple UI feedback. Some methods are aliases that forward to another under a second name, so
 * both names give the same result. The toast and dialog helpers must run on the main thread, and
 * runWithProgress is the one that moves work off it. resolveHost and getContactName block the
 * thread that calls them.
 */
package app.imageloader;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.call2.RtuClientCall;
import app.sip2.Session;
import ru.bralelix.rtuclient.core.gcm.CloudMessagingReceiver;

import factory.IntentFactory;

import java.io.Closeable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/** Small helpers shared by the call, contact and settings code. */
public final class CallUtils {
    private CallUtils() {
    }

    public static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Any nonzero value is true, so 2 and -1 both give true, while booleanToInt only ever gives 0
     * or 1.
     */
    public static boolean toBoolean(int value) {
        return value != 0;
    }

    public static boolean equal(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static void closeCursor(Cursor cursor) {
        closeQuietly(cursor);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Any Exception from close is swallowed, but Errors still propagate.
        try {
            closeable.close();
        } catch (Exception ignored) {
            // nothing to do: the resource is gone either way
        }
    }

    /** 75 seconds give "01:15", an hour and more "1:02:05". */
    public static String formatDuration(int seconds) {
        // Integer division: 3725 gives hours 1, then 3725 % 3600 = 125 and / 60 gives minutes 2,
        // and 3725 % 60 gives secs 5.
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale; minutes and seconds are
            // padded to two places and hours are not.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        // Below an hour only minutes and seconds show, so 0 gives 00:00 and 59 gives 00:59.
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /** Keeps the digits, a leading + and the dial pad's * and #. */
    public static String normalizeNumber(String number) {
        // Null passes through as null, and an empty or all-blank number gives an empty string.
        if (number == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        String trimmed = number.trim();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            // A + counts only while nothing has been kept yet, so "+7 (912) 55+5" gives "+7912555"
            // and "a+1" gives "+1"; Character.isDigit also accepts digits from other scripts.
            if (Character.isDigit(c) || c == '*' || c == '#' || (c == '+' && result.length() == 0)) {
                result.append(c);
            }
        }
        return result.toString();
    }

    public static boolean isMissed(Session session) {
        // A null session counts as not missed.
        return session != null && session.getLocalInfo() == Session.CallStatus.MISSED;
    }

    public static boolean isMissedCall(Session session) {
        return isMissed(session);
    }

    public static String resolveHost(String host) throws UnknownHostException {
        // getByName may look the name up in DNS and block; an address literal comes back without a
        // lookup.
        return InetAddress.getByName(host).getHostAddress();
    }

    /** The address of the host, or null when it can't be resolved. */
    public static Intent buildCallIntent(Context context, RtuClientCall call, boolean isMissedCall) {
        // The choice of screen is left to the factory that IntentFactory gives for this context.
        return IntentFactory.getInstance(context).getIntents().createCallIntent(context, call, isMissedCall);
    }

    public static String resolveIp(String host) {
        // Only UnknownHostException is turned into null with a warning; any other exception still
        // reaches the caller.
        try {
            return resolveHost(host);
        } catch (UnknownHostException e) {
            Logger2.warn("CallUtils", "can't resolve " + host);
            return null;
        }
    }

    public static boolean isRuntimePermissionsRequired() {
        // Runtime permissions exist from API 23; before that every permission is granted at
        // install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean supportsChannels() {
        // Notification channels exist from API 26, the same bound isOreoOrLater tests.
        return isOreoOrLater();
    }

    /** From Android 8 the ongoing status notification can't be hidden, so its switch goes. */
    public static boolean isSupported() {
        return isOreoOrLater();
    }

    /** Contacts keep several numbers; the lists show contacts, not single numbers. */
    public static boolean isSingleNumberMode() {
        return false;
    }

    public static boolean usePhoneNumbers() {
        return false;
    }

    /** Push reaches the app once it holds a push token. */
    public static boolean isPushAvailable() {
        String token = CloudMessagingReceiver.getToken();
        // A null token and an empty token both count as no push.
        return token != null && !token.isEmpty();
    }

    public static String[] getRequiredPermissions() {
        // hasPermissions checks this same list, so an entry added here is also demanded there.
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.READ_CONTACTS);
        permissions.add(Manifest.permission.WRITE_CONTACTS);
        permissions.add(Manifest.permission.GET_ACCOUNTS);
        // POST_NOTIFICATIONS exists only from API 33, and there it takes the storage permission's
        // place in the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            // Names the ringtone chosen in the settings; from API 33 a target-34 app is never granted it.
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return permissions.toArray(new String[0]);
    }

    public static boolean hasPermissions(Context context) {
        // Below API 23 the answer is true without any check.
        if (!isRuntimePermissionsRequired()) {
            return true;
        }
        for (String permission : getRequiredPermissions()) {
            // Stops at the first permission not granted, so every one must be held; a missing
            // camera permission alone gives false.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The display name of the contact with this number, or null when none has it. */
    public static String getContactName(String number, ContentResolver resolver) {
        // A null or empty number returns null before any query is made.
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // Uri.encode escapes characters such as + and # so the number stays one path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            // Only the first matching row is read when several contacts share the number.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            Logger2.error("CallUtils", "contact lookup failed", e);
            return null;
        } finally {
            // The cursor is closed in every case, including when query threw and it is still null.
            closeQuietly(cursor);
        }
    }

    public static String lookupContactName(String number, ContentResolver resolver) {
        return getContactName(number, resolver);
    }

    /** Sets the contact's ringtone; a null ringtone goes back to the default one. */
    public static void setCustomRingtone(Activity activity, Uri ringtone, Uri contactUri) {
        ContentValues values = new ContentValues();
        // Putting null clears the column instead of leaving it unchanged.
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone == null ? null : ringtone.toString());
        // The update runs on the calling thread, and its row count is ignored.
        activity.getContentResolver().update(contactUri, values, null, null);
    }

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Activity activity, String message) {
        if (activity != null) {
            // A null activity shows nothing; this toast stays up longer than the one from
            // showToast.
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showError(Context context, String message) {
        // OK only closes the dialog, because no listener is set.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showError(Context context, int messageId) {
        showError(context, context.getString(messageId));
    }

    public static void showErrorDialog(Activity activity, String message, Runnable onClose) {
        showMessageDialog(activity, message, onClose);
    }

    public static void showMessageDialog(Activity activity, String message, Runnable onClose) {
        // Back and an outside tap can't close it, so onClose runs only from OK, and it must not be
        // null.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onClose.run())
                .show();
    }

    /** Runs the task on a background thread behind a progress dialog. */
    public static void runWithProgress(Context context, String title, String message, Runnable task) {
        // The dialog is indeterminate and can't be cancelled, and it must be shown from the main
        // thread; the task runs on a new plain thread, so it must not touch views.
        ProgressDialog progress = ProgressDialog.show(context, title, message, true, false);
        new Thread(() -> {
            try {
                task.run();
            } finally {
                // The dismiss is posted to the main looper inside finally, so the dialog closes
                // even when the task throws, although that exception still ends the thread
                // uncaught.
                new Handler(Looper.getMainLooper()).post(progress::dismiss);
            }
        }).start();
    }
}
