/*
 * Wraps the NotificationChannel constructor, passing id, name and importance unchanged; callers
 * must run on API 26 or later.
 */
package compat;

import android.app.NotificationChannel;

/** Notification channels (API 26 and later). */
public final class NotificationChannels {
    private NotificationChannels() {
    }

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
