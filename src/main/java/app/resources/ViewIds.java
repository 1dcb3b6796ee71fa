/*
 * Exposes the app's input, edit and label view ids under this package.
 */
package app.resources;

public abstract class ViewIds {
    public static final int input = ru.alloincognito.phone.R.id.input;
    public static final int edit = ru.alloincognito.phone.R.id.edit;
    public static final int label = ru.alloincognito.phone.R.id.label;
}
