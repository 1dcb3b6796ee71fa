/*
 * Wipes the signed-in account's IM data: all EventDatabase rows, with their observers notified,
 * and every entry of the messagingService preferences.
 */
package org.bralelix.rtu.im.db;

import android.content.Context;

/**
 * The IM data kept for the signed-in account on this device.
 */
public final class UserAccount {
    private UserAccount() {
    }

    /**
     * Deletes every stored IM event and the messaging service's saved online time.
     */
    public static void clear(Context context) {
        EventDatabase.delete(context, null, null);
        context.getSharedPreferences("messagingService", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
