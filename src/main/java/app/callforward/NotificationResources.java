/*
 * Gathers drawable ids under the names the notification code uses, so a drawable can be swapped in
 * one place. Each field is a plain copy of an R.drawable id.
 */
package app.callforward;

import ru.alloincognito.phone.R;

/** The drawables that the notifications read by meaning. */
public final class NotificationResources {
    public static final int defaultAvatar = R.drawable.default_avatar;
    public static final int appIcon = R.drawable.ic_notify_app;
    public static final int dndSmallIcon = R.drawable.ic_notify_dnd;
    public static final int answerIcon = R.drawable.ic_notify_answer;
    public static final int declineIcon = R.drawable.ic_notify_decline;
    public static final int answerVideoIcon = R.drawable.ic_notify_answer_video;
    public static final int imIcon = R.drawable.ic_notify_im;
    public static final int onlineIcon = R.drawable.ic_notify_online;
    public static final int offlineIcon = R.drawable.ic_notify_offline;
    public static final int voicemailIcon = R.drawable.ic_notify_voicemail;

    /**
     * Private, so no instance can exist and only the constants are used.
     */
    private NotificationResources() {
    }
}
