/*
 * Wraps the app's default SharedPreferences with typed getters and setters. Most keys come from
 * string resources shared with the settings screen, while the DND state, sync prompt and ringtone
 * use key constants declared here. Every setter uses apply, so the new value is visible in memory
 * at once and written to disk in the background. Each getter carries the default used when its key
 * is absent, so a fresh install reads those defaults.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import contactsync.ContactsSyncMode;
import ru.alloincognito.phone.R;

/**
 * The user's settings. Each switch of the settings screen is kept under its preference key in the
 * default preferences, so what the screen writes is what the rest of the app reads (the boot
 * receiver, the call manager, the SIP connection, the notifications, the contacts list).
 */
public final class SettingsRepository {
    private static final String DND_ENABLED = "dnd_enabled";
    private static final String DND_OVERRIDDEN = "dnd_overridden";
    private static final String DND_SILENCED = "dnd_silenced";
    private static final String SYNC_PROMPT_NEEDED = "sync_prompt_needed";
    private static final String RINGTONE_URI = "custom_ringtone_uri";

    private final Context context;
    private final SharedPreferences preferences;

    public SettingsRepository(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Resolves keyId to its string on every call; the preference is stored under that string, not
     * under the resource id.
     */
    private boolean get(int keyId, boolean defaultValue) {
        return preferences.getBoolean(context.getString(keyId), defaultValue);
    }

    private void put(int keyId, boolean value) {
        preferences.edit().putBoolean(context.getString(keyId), value).apply();
    }

    /**
     * Autostart, video and the ongoing notification default to on; the other resource-keyed
     * switches default to off.
     */
    public boolean isAutostartEnabled() {
        return get(R.string.key_autostart, true);
    }

    public void setAutostartEnabled(boolean enabled) {
        put(R.string.key_autostart, enabled);
    }

    /** Diagnostics switch: lets the call manager run the SIP stack in debug mode. */
    public boolean isDebugAllowed() {
        return get(R.string.key_enable_diagnostic, false);
    }

    public void setDebugAllowed(boolean allowed) {
        put(R.string.key_enable_diagnostic, allowed);
    }

    /** Display-name mode: "0" shows the number, any other value the (alternative) name. */
    public boolean isAlternativeNamesEnabled() {
        // Stored as a string; a missing key reads as "1", so alternative names are on by default.
        return !"0".equals(preferences.getString(context.getString(R.string.key_display_name_mode), "1"));
    }

    public void setAlternativeNamesEnabled(boolean enabled) {
        preferences.edit().putString(context.getString(R.string.key_display_name_mode), enabled ? "1" : "0").apply();
    }

    /** The server's Do Not Disturb as last confirmed (or recorded while the server could not take it). */
    public boolean isDndEnabled() {
        return preferences.getBoolean(DND_ENABLED, false);
    }

    public void setDndEnabled(boolean enabled) {
        // Storing a confirmed value always clears the overridden flag, so isDndOverridden tells
        // whether the last write came from markUnavailable.
        preferences.edit().putBoolean(DND_ENABLED, enabled).putBoolean(DND_OVERRIDDEN, false).apply();
    }

    /** The server had no DND to set: the requested value is kept locally only. */
    public void markUnavailable(boolean enabled) {
        // Writes the same DND_ENABLED key as setDndEnabled, so isDndEnabled returns the locally
        // requested value; only DND_OVERRIDDEN tells the two cases apart.
        preferences.edit().putBoolean(DND_ENABLED, enabled).putBoolean(DND_OVERRIDDEN, true).apply();
    }

    public boolean isDndOverridden() {
        return preferences.getBoolean(DND_OVERRIDDEN, false);
    }

    public boolean isSilenced() {
        return preferences.getBoolean(DND_SILENCED, false);
    }

    /** "Always show notification" while DND is on. */
    public boolean shouldNotifyDnd() {
        return get(R.string.key_always_show_notification, false);
    }

    public void setNotifyDnd(boolean notify) {
        put(R.string.key_always_show_notification, notify);
    }

    public boolean isDndInCall() {
        return get(R.string.key_dnd_mode_in_call, false);
    }

    public void setDndInCall(boolean enabled) {
        put(R.string.key_dnd_mode_in_call, enabled);
    }

    /** "Discard on left": decline on the left, answer on the right of the incoming call. */
    public boolean isAnswerButtonsSwapped() {
        return get(R.string.key_discard_on_left, false);
    }

    public void setAnswerButtonsSwapped(boolean swapped) {
        put(R.string.key_discard_on_left, swapped);
    }

    public boolean isVideoAllowed() {
        return get(R.string.key_enable_video, true);
    }

    public void setVideoAllowed(boolean allowed) {
        put(R.string.key_enable_video, allowed);
    }

    public boolean isOngoingNotificationEnabled() {
        return get(R.string.key_enable_ongoing_status, true);
    }

    public void setOngoingNotificationEnabled(boolean enabled) {
        put(R.string.key_enable_ongoing_status, enabled);
    }

    public boolean isVoicemailNotificationEnabled() {
        return get(R.string.key_voicemail_show_unheard, false);
    }

    public void setVoicemailNotificationEnabled(boolean enabled) {
        put(R.string.key_voicemail_show_unheard, enabled);
    }

    /** Extended logging: the SIP stack writes its log file. */
    public boolean isLoggingEnabled() {
        return get(R.string.key_extended_logging, false);
    }

    public void setLoggingEnabled(boolean enabled) {
        put(R.string.key_extended_logging, enabled);
    }

    /** The contacts sync mode as the settings screen's list stores it. */
    public ContactsSyncMode getContactsSyncMode() {
        // The default is ON's value as a string, so a missing key gives ON; the stored string is
        // parsed as a decimal integer and mapped back by fromValue, so a non-numeric value makes
        // parseInt throw NumberFormatException.
        String value = preferences.getString(context.getString(R.string.key_contacts_sync), String.valueOf(ContactsSyncMode.ON.getValue()));
        return ContactsSyncMode.fromValue(Integer.parseInt(value));
    }

    /** The one-time question on the main screen whether contacts sync automatically. */
    public boolean isSyncPromptNeeded() {
        // Defaults to true, so the question stays due until setSyncPromptNeeded(false) is stored.
        return preferences.getBoolean(SYNC_PROMPT_NEEDED, true);
    }

    public void setSyncPromptNeeded(boolean needed) {
        preferences.edit().putBoolean(SYNC_PROMPT_NEEDED, needed).apply();
    }

    /** The custom ringtone, or null for the default one. */
    public Uri getRingtoneUri() {
        // Kept in its string form and parsed again on every read.
        String uri = preferences.getString(RINGTONE_URI, null);
        return uri != null ? Uri.parse(uri) : null;
    }

    /**
     * uri must be non-null because toString is called on it; clearRingtone is the way back to the
     * default ringtone.
     */
    public void setRingtoneUri(Uri uri) {
        preferences.edit().putString(RINGTONE_URI, uri.toString()).apply();
    }

    public void clearRingtone() {
        preferences.edit().remove(RINGTONE_URI).apply();
    }
}
