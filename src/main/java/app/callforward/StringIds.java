/*
 * Gathers string resource ids under the names the call, contact and notification code reads. Every
 * field copies one R.string id. Several names differ from their resource names, such as
 * regularNotificationText for service_running and title for contacts_account_title, so trace a
 * text by the resource name on the right.
 */
package app.callforward;

import ru.alloincognito.phone.R;

/** The string resources that the call, contact and notification code reads by meaning. */
public final class StringIds {
    /**
     * After the account type and app name, the two MIME types and their action labels come in
     * pairs: callActionMimeType with callActionLabel, and extraActionMimeType with
     * extraActionLabel, which point at the message action resources.
     */
    public static final int accountType = R.string.account_type;
    public static final int appName = R.string.app_name;
    public static final int callActionMimeType = R.string.mime_type_call_action;
    public static final int extraActionMimeType = R.string.mime_type_message_action;
    public static final int callActionLabel = R.string.call_action_summary;
    public static final int extraActionLabel = R.string.message_action_summary;
    public static final int allNumbers = R.string.all_numbers;
    /**
     * Some names keep the resource's snake_case form, as with another_call_in_process,
     * call_unavailable, gsm_call_exist and network_unreachable.
     */
    public static final int another_call_in_process = R.string.another_call_in_process;
    public static final int answerCallText = R.string.answer_call;
    public static final int answerVideoCallText = R.string.answer_video_call;
    public static final int call_unavailable = R.string.call_unavailable;
    public static final int channelDescription = R.string.notification_channel_description;
    /**
     * The four forwarding conditions, one id each.
     */
    public static final int conditionAlways = R.string.forward_condition_always;
    public static final int conditionBusy = R.string.forward_condition_busy;
    public static final int conditionUnanswered = R.string.forward_condition_unanswered;
    public static final int conditionUnreachable = R.string.forward_condition_unreachable;
    public static final int contactSyncText = R.string.contact_sync_in_progress;
    /**
     * The day names run from Monday to Sunday in declaration order, followed by everyDay.
     */
    public static final int dayMonday = R.string.day_monday;
    public static final int dayTuesday = R.string.day_tuesday;
    public static final int dayWednesday = R.string.day_wednesday;
    public static final int dayThursday = R.string.day_thursday;
    public static final int dayFriday = R.string.day_friday;
    public static final int daySaturday = R.string.day_saturday;
    public static final int daySunday = R.string.day_sunday;
    public static final int everyDay = R.string.every_day;
    public static final int declineCallText = R.string.decline_call;
    public static final int dndNotificationText = R.string.dnd_notification_text;
    public static final int dndNotificationTitle = R.string.dnd_notification_title;
    public static final int groupTitle = R.string.contacts_group_title;
    public static final int gsm_call_exist = R.string.gsm_call_exist;
    public static final int incomingCallTitle = R.string.incoming_call;
    public static final int mainNumberLabel = R.string.main_number;
    public static final int missedCallsTitle = R.string.missed_calls;
    public static final int musicAppMissing = R.string.music_app_missing;
    public static final int network_unreachable = R.string.network_unreachable;
    public static final int noConnection = R.string.no_connection;
    public static final int ongoingCallText = R.string.ongoing_call;
    public static final int regularNotificationText = R.string.service_running;
    public static final int title = R.string.contacts_account_title;
    /**
     * The voicemail text has a plural form and a single form, each with its own id.
     */
    public static final int voicemailPluralText = R.string.voicemail_plural;
    public static final int voicemailSingleText = R.string.voicemail_single;

    /**
     * Private, so the class holds constants only.
     */
    private StringIds() {
    }
}
