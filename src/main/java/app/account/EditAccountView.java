/*
 * Lists the calls the presenter makes on the account screen: filling fields, locking the server
 * field, showing errors and progress, and closing.
 */
package app.account;

public interface EditAccountView {
    void close();

    void dismissProgress();

    void setAccessEnabled(boolean enabled);

    void setAuthStatus(boolean visible, String status);

    void setDomain(String domain);

    void setServer(String server);

    void setServerEditable(boolean editable);

    void setUserName(String userName);

    void showError(String message);

    void showErrorMessage(String message);

    void showProgress();
}
