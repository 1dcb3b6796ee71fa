/*
 * Derives a per-app device ID from the secure Android ID joined with the package name. It keeps
 * the decimal string of that text's hashCode, fixed at construction and returned unchanged.
 */
package app.device;

import android.content.Context;
import android.provider.Settings;

import kotlin.jvm.internal.Intrinsics;

import app.imageloader.Logger2;

public final class DeviceIdentifier implements DeviceIdProvider {
    private final String deviceId;

    public DeviceIdentifier(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        //generate unique ID
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String packageName = context.getPackageName();
        String toBeHashed = android_id + packageName;

        // hashCode is a 32-bit int, so the ID has at most 11 characters with a minus sign (for
        // example -123456789), and different inputs can give the same ID.
        deviceId = String.valueOf(toBeHashed.hashCode());
        Logger2.info("Unique device ID: " + getDeviceId());
        Logger2.info("Unique device length: " + getDeviceId().length());
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }
}
