/*
 * Gives the app's package name, read through the application context.
 */
package app.util;

import android.content.Context;

public abstract class PackageNames {
    public static String getPackageName2(Context context) {
        return context.getApplicationContext().getPackageName();
    }
}
