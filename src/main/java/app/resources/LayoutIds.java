/*
 * Exposes the app's account edit layout id under this package.
 */
package app.resources;

public abstract class LayoutIds {
    public static final int account_edit_fragment = ru.alloincognito.phone.R.layout.account_edit_fragment;
}
