/*
 * Drives an account edit screen. It fills the EditAccountView from the app config's AuthNode, the
 * app version and any stored LocalAccount. It then checks the user's input, creates or updates the
 * local account and signs in. On success it stores a salted hash and closes the view. Config
 * defaults are read once in the constructor and later override what the user types. Control runs
 * bind, then saveAccount, then signIn, then editAccount, with sign-in and account saves reporting
 * back through callbacks. Errors reach the view as text, never as exceptions.
 */
package app.account;

import app.account3.LocalAccountManager;
import app.imageloader.HashUtils;
import app.model.AuthNode;
import app.model.LocalAccount;
import app.resources.ResourcesProvider;
import app.settings.Config;
import app.signin.SignInUseCase;
import app.version.AppVersionProvider;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import ru.alloincognito.phone.R;

public final class EditAccountPresenter {
    private final ResourcesProvider resourcesProvider;
    private final Config appConfigProvider;
    private final AppVersionProvider appVersionProvider;
    private final SignInUseCase signInUseCase;
    private final LocalAccountManager editLocalAccountUseCase;
    private final LocalAccountManager createLocalAccountUseCase;
    private final LocalAccountManager getLocalAccountUseCase;
    private final EditAccountView view;
    /**
     * Null when the config has no AuthNode; bind treats null the same as false.
     */
    private Boolean unrestrictedAccess;
    /**
     * Null unless the config supplies a non-empty server. A non-null value locks the server field
     * and replaces any server the user types in saveAccount.
     */
    private String defaultServer;
    /**
     * Null unless the config domain is non-empty. A whitespace-only domain stays non-null here, so
     * it still overrides input in saveAccount even though bind skips showing it.
     */
    private String defaultDomain;

    public EditAccountPresenter(EditAccountView view, ResourcesProvider resourcesProvider, Config appConfigProvider, AppVersionProvider appVersionProvider, SignInUseCase signInUseCase, LocalAccountManager editLocalAccountUseCase, LocalAccountManager createLocalAccountUseCase, LocalAccountManager getLocalAccountUseCase) {
        String server;
        String domain;
        this.view = view;
        this.resourcesProvider = resourcesProvider;
        this.appConfigProvider = appConfigProvider;
        this.appVersionProvider = appVersionProvider;
        this.signInUseCase = signInUseCase;
        this.editLocalAccountUseCase = editLocalAccountUseCase;
        this.createLocalAccountUseCase = createLocalAccountUseCase;
        this.getLocalAccountUseCase = getLocalAccountUseCase;
        // The config node is fetched separately for each default. Empty strings are folded to
        // null, so later checks only need a null test.
        AuthNode serverNode = this.appConfigProvider.getRingtone();
        if (serverNode != null) {
            server = serverNode.getServer();
        } else {
            server = null;
        }
        this.defaultServer = server == null || server.length() <= 0 ? null : server;
        AuthNode domainNode = this.appConfigProvider.getRingtone();
        if (domainNode != null) {
            domain = domainNode.getDomain();
        } else {
            domain = null;
        }
        this.defaultDomain = domain == null || domain.length() <= 0 ? null : domain;
        AuthNode accessNode = this.appConfigProvider.getRingtone();
        this.unrestrictedAccess = accessNode != null ? Boolean.valueOf(accessNode.isManualDomainEnabled()) : null;
    }

    public final void onPause() {
    }

    public final void bind() {
        // When the config has a server, it is shown and made read-only; otherwise the user must
        // type one.
        CharSequence server = this.defaultServer;
        if (server != null && server.length() != 0) {
            this.view.setServer(this.defaultServer);
            this.view.setServerEditable(false);
        } else {
            this.view.setServerEditable(true);
        }
        // Comparing against true turns both false and null into a disabled access control.
        this.view.setAccessEnabled(Intrinsics.areEqual(this.unrestrictedAccess, (Object) true));
        String domain = this.defaultDomain;
        if (domain != null && !StringsKt.isBlank(domain)) {
            this.view.setDomain(this.defaultDomain);
        }
        // An empty version hides the auth status; any other value is shown as the status text.
        String version = this.appVersionProvider.getVersion();
        if (version.length() == 0) {
            this.view.setAuthStatus(false, "");
        } else {
            this.view.setAuthStatus(true, version);
        }
        // A stored account is applied last, so its login, server and domain overwrite the config
        // values already put into the view above.
        LocalAccount localAccount = this.getLocalAccountUseCase.getLocalAccount();
        if (localAccount != null) {
            this.view.setUserName(localAccount.getLogin());
            this.view.setServer(localAccount.getAuthNode().getServer());
            this.view.setDomain(localAccount.getAuthNode().getDomain());
        }
    }

    public final void saveAccount(final String userName, final String password, String server, String domain) {
        Intrinsics.checkNotNullParameter(userName, "userName");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(server, "server");
        Intrinsics.checkNotNullParameter(domain, "domain");
        // Only the user name is trimmed; the password is used exactly as typed.
        final String trimmedUserName = StringsKt.trim(userName).toString();
        // The server check runs before the credential check. So an empty server reports its own
        // error even when the name and password are also empty.
        if (server.length() == 0) {
            this.view.showError(this.resourcesProvider.getString(R.string.unrestricted_access_not_enabled));
            return;
        }
        if ((trimmedUserName.length() == 0) || password.length() == 0) {
            this.view.showError(this.resourcesProvider.getString(R.string.user_name_and_password_cant_be_empty));
        } else {
            // Every space is removed from the typed server, so "my host " becomes "myhost". This
            // value is used only when there is no config server.
            String serverWithoutSpaces = StringsKt.replace(server, " ", "", false);
            // Values from the app config take precedence over the entered ones
            final AuthNode authNode = new AuthNode(this.defaultServer == null ? serverWithoutSpaces : this.defaultServer, this.defaultDomain == null ? domain : this.defaultDomain, false, 4, null);
            LocalAccount localAccount = this.getLocalAccountUseCase.getLocalAccount();
            // With no stored account, one is created from the trimmed name and the node, and
            // sign-in starts at once without waiting for any save result.
            if (localAccount == null) {
                this.createLocalAccountUseCase.createLocalAccount(trimmedUserName, authNode);
                EditAccountPresenter editAccountPresenter = EditAccountPresenter.this;
                editAccountPresenter.signIn(trimmedUserName, password, authNode);
                return;
            }
            // An existing account keeps its other fields; only the login and auth node are
            // replaced. Sign-in runs inside the save callback whatever the success flag says.
            LocalAccount updatedAccount = LocalAccount.copy(localAccount, trimmedUserName, authNode, false, null, 12, null);
            this.editLocalAccountUseCase.saveLocalAccount(updatedAccount, new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean bool) {
                    invoke(bool.booleanValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(boolean success) {
                    EditAccountPresenter editAccountPresenter = EditAccountPresenter.this;
                    editAccountPresenter.signIn(trimmedUserName, password, authNode);
                }
            });
        }
    }

    private final void editAccount(String userName, String password) {
        // Runs after sign-in and reads the account again, so the copy includes what saveAccount
        // stored. With no stored account the view gets a fixed error text instead.
        LocalAccount localAccount = this.getLocalAccountUseCase.getLocalAccount();
        if (localAccount != null) {
            // The web_url_type resource picks the salt. "sunsim" and "allophone" each select their
            // own salt, and any other value gives an empty salt.
            String urlType = resourcesProvider.getString(R.string.web_url_type);
            boolean isFirstUrlType = Intrinsics.areEqual(urlType, "sunsim");
            String salt = "SALT_PLACEHOLDER_1";
            if (!isFirstUrlType) {
                salt = Intrinsics.areEqual(urlType, "allophone") ? "SALT_PLACEHOLDER_2" : "";
            }
            String passwordHash;
            // The hash input is the user name, then the password, then the salt, joined together;
            // the name was already trimmed by saveAccount. An empty salt, or a missing SHA-256
            // algorithm, stores an empty hash instead.
            if (salt.length() > 0) {
                try {
                    passwordHash = HashUtils.sha256Hex(userName + password + salt);
                } catch (NoSuchAlgorithmException e) {
                    passwordHash = "";
                }
            } else {
                passwordHash = "";
            }
            // The copy keeps the login and node, sets the flag to true and stores the hash. The
            // view closes once the save reports back, whether it succeeded or not.
            this.editLocalAccountUseCase.saveLocalAccount(LocalAccount.copy(localAccount, null, null, true, passwordHash, 3, null), new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean bool) {
                    invoke(bool.booleanValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(boolean success) {
                    view.close();
                }
            });
        } else {
            this.view.showErrorMessage("Edit account error");
        }
    }

    private final void signIn(final String userName, final String password, final AuthNode authNode) {
        // Progress is shown once here, and every listener branch below dismisses it before
        // reporting its outcome.
        this.view.showProgress();
        this.signInUseCase.signIn(userName, password, authNode, new SignInUseCase.SignInListener() {

            @Override
            public void onSignInSuccess() {
                view.dismissProgress();
                editAccount(userName, password);
            }

            @Override
            public void onUnauthorized() {
                view.dismissProgress();
                view.showErrorMessage(userName + ": Unauthorized");
            }

            @Override
            public void onSessionExpired() {
                view.dismissProgress();
                // The terminals_error format string gets the app name as its only argument, and
                // the result is prefixed with the user name and a colon.
                String message = String.format(resourcesProvider.getString(R.string.terminals_error), Arrays.copyOf(new Object[]{resourcesProvider.getString(com.karumi.dexter.R.string.app_name)}, 1));
                view.showErrorMessage(userName + ":" + message);
            }

            @Override
            public void onException(Exception exception) {
                Intrinsics.checkNotNullParameter(exception, "error");
                view.dismissProgress();
                // stringPlus appends the exception's string form after the fixed prefix.
                view.showErrorMessage(Intrinsics.stringPlus("Unknown error ", exception));
            }

            @Override
            public void onCompleted() {
                view.dismissProgress();
                editAccount(userName, password);
            }

            @Override
            public void onServerError(int code, String desc) {
                Intrinsics.checkNotNullParameter(desc, "desc");
                view.dismissProgress();
                StringBuilder sb = new StringBuilder();
                sb.append(userName);
                sb.append(": ");
                sb.append(resourcesProvider.getString(R.string.no_response_from_server));
                sb.append(' ');
                sb.append(authNode.getServer());
                sb.append("code: ");
                sb.append(code);
                sb.append(" (");
                sb.append(desc);
                sb.append(')');
                view.showErrorMessage(sb.toString());
            }
        });
    }
}
