package settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's preferences that the call core reads, each read under the name it is written with.
 */
public class SettingsRepository {
    private final SharedPreferences preferences;

    public SettingsRepository(Context context) {
        preferences = context.getSharedPreferences("SETTINGS_PREF", Context.MODE_PRIVATE);
    }

    public boolean isLoggingEnabled() {
        return preferences.getBoolean("EXTENDED_LOGGING", false);
    }

    public void setExtendedLogging(boolean enabled) {
        preferences.edit().putBoolean("EXTENDED_LOGGING", enabled).apply();
    }

    public boolean isDebugAllowed() {
        return preferences.getBoolean("DIAGNOSTIC", false);
    }

    public void setDiagnosticEnabled(boolean enabled) {
        preferences.edit().putBoolean("DIAGNOSTIC", enabled).apply();
    }

    public boolean isVideoAllowed() {
        return preferences.getBoolean("VIDEO", true);
    }

    public void setVideoEnabled(boolean enabled) {
        preferences.edit().putBoolean("VIDEO", enabled).apply();
    }
}
