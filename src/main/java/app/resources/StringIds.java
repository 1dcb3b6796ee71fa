/*
 * Exposes the app's error and warning string ids under this package.
 */
package app.resources;

public abstract class StringIds {
    public static final int error = ru.alloincognito.phone.R.string.error;
    public static final int warning = ru.alloincognito.phone.R.string.warning;
}
