package app.signin;

import android.content.Context;
import android.content.Intent;

import api.TokenStorage;
import app.account2.TerminalStorage;
import app.account3.LocalAccountManager;
import app.callforward.ActivityResultListener;
import app.callforward.SessionStore;
import app.messaging.MessagingAccountRepository;
import app.model.LocalAccount;
import app.sip.SipAccountRepository;
import factory.IntentFactory;
import org.bralelix.rtu.im.messaging.MessagingServiceClient;
import ru.bralelix.rtuclient.App;

/**
 * Ends the session (logout) and follows the session's events: when sign-in reports that the
 * account's single terminal is in use elsewhere (3082), it offers to take that terminal over.
 */
public final class SessionManager implements ActivityResultListener {
    private static final int EVENT_REPLACE_TERMINAL = 3082;

    private final Context context;
    private final SessionStore sessionStore;
    private final LocalAccountManager localAccountManager;
    private final TerminalStorage terminalStorage;
    private final SipAccountRepository sipAccountRepository;
    private final TokenStorage tokenStorage;
    private final MessagingAccountRepository messagingAccountRepository;

    public SessionManager(Context context, SessionStore sessionStore, LocalAccountManager localAccountManager,
                          TerminalStorage terminalStorage, SipAccountRepository sipAccountRepository,
                          TokenStorage tokenStorage, MessagingAccountRepository messagingAccountRepository) {
        this.context = context;
        this.sessionStore = sessionStore;
        this.localAccountManager = localAccountManager;
        this.terminalStorage = terminalStorage;
        this.sipAccountRepository = sipAccountRepository;
        this.tokenStorage = tokenStorage;
        this.messagingAccountRepository = messagingAccountRepository;
    }

    /**
     * Marks the account logged out, forgets the terminal, the SIP and IM accounts and the access
     * token, ends the IM session (its data cleared), keeps the message for the login screen and
     * opens it.
     */
    public void logout(String message) {
        LocalAccount account = localAccountManager.getLocalAccount();
        if (account != null) {
            localAccountManager.saveLocalAccount(account.copy(account.getLogin(), account.getAuthNode(), false,
                    account.getWebAccess()), success -> null);
        }
        terminalStorage.clearTerminal();
        sipAccountRepository.clear();
        tokenStorage.clear();
        messagingAccountRepository.clear();
        MessagingServiceClient messaging = ((App) context.getApplicationContext()).getMessaging();
        if (messaging != null) {
            messaging.clearDatabase();
        }
        sessionStore.setLoggedIn(false);
        sessionStore.setServiceStarted(false);
        sessionStore.setMessage(message);
        context.startActivity(IntentFactory.getInstance(context).getIntents()
                .createLoginIntent(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public void onActivityResult2(int requestCode, Intent data) {
        if (requestCode == EVENT_REPLACE_TERMINAL) {
            context.startActivity(IntentFactory.getInstance(context).getIntents()
                    .createReuseTerminalIntent(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
