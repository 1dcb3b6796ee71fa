/*
 * Reads the versionName of the app's own package through PackageManager.
 */
package app.version;

import android.content.Context;
import android.content.pm.PackageManager;

/** The installed app's version name, "" when the package has none. */
public final class AppVersionProvider {
    private final Context context;

    public AppVersionProvider(Context context) {
        this.context = context;
    }

    public String getVersion() {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName and a missing package both become "", so callers never receive
            // null.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
