/*
 * Serves as the app's single object graph: each getter is synchronized on the container, creates
 * its object on the first call, and then returns that same instance. Getters build their
 * dependencies by calling other getters, and Java locks are reentrant, so these nested calls take
 * the same lock without blocking. Because arguments are evaluated left to right, one request can
 * build a long chain. For example, getAuthService builds the terminal registrar, network monitor,
 * event bus and connection manager before the use case itself.
 */
package app.di;

import android.content.Context;

import api.ConnectionManager;
import api.SharedPreferencesTokenStorage;
import api.TokenStorage;
import app.account2.AccountGateway;
import app.account2.ContactListApi;
import app.notify.AppNotificationManager;
import notifications.Notifier;
import app.account2.ContactInfoApi;
import app.account2.RtuAccountManager;
import app.account2.TerminalStorage;
import app.account2.TerminalsGateway;
import app.account3.AccountStore;
import app.account3.LocalAccountManager;
import app.callforward.CallForwardingManager;
import app.callforward.SessionStore;
import app.callforward.TerminalRegistrar;
import app.device.DeviceIdProvider;
import app.device.DeviceIdentifier;
import app.messaging.MessagingAccountRepository;
import app.resources.ResourcesProvider;
import app.settings.Config;
import app.settings.ContextConfig;
import app.signin.SessionManager;
import app.signin.SignInUseCase;
import app.sip.SharedPreferencesSipAccountRepository;
import app.sip.SipAccountRepository;
import app.terminal.TerminalLoader;
import app.terminal.TerminalSelector;
import app.version.AppVersionProvider;
import donotdisturb.DoNotDisturbController;
import donotdisturb.Sync;
import common.ContactSyncer;
import contacts.ContactsSyncHelper;
import app.account2.ContactApi;
import events.EventBus;
import network.NetworkMonitor;
import network.NetworkStateMonitor;
import registration.PushRegistrar;
import app.calls.CallLogRepository;
import audio.AudioSession;
import ru.bralelix.rtuclient.core.CallManager;
import telephony.TelephonyState;
import app.settings.CallSettings;
import app.account2.ImLoginResolver;
import app.calls.CallsAndMessagesManager;

/**
 * Creates the app's shared objects, each on first use, and hands out the same one afterwards.
 */
public class DiContainer {
    /**
     * Every object that takes a context gets this one, and the container keeps it for as long as
     * the container lives.
     */
    private final Context context;

    public DiContainer(Context context) {
        this.context = context;
    }

    /**
     * Each field stays null until its getter builds it, and it is set only after the constructor
     * returns. A getter must therefore never depend on itself, even indirectly, or the nested
     * calls recurse until the stack overflows.
     */
    private StartupController startupController;

    public synchronized StartupController getStartupController() {
        if (startupController == null) {
            // Its constructor takes the session manager, local account manager, connection manager
            // and DND sync, so the first call creates all of them.
            startupController = new StartupController(context, getEventBus(), getSessionManager(),
                    getLocalAccountManager(), getConnectionManager(), getSync());
        }
        return startupController;
    }

    private EventBus eventBus;

    /**
     * The same bus goes to the startup controller, account manager, sign-in, terminal selector,
     * notification controller, call manager, DND controller and sync.
     */
    public synchronized EventBus getEventBus() {
        if (eventBus == null) {
            eventBus = new EventBus(context);
        }
        return eventBus;
    }

    private SessionStore sessionStore;

    /**
     * Everyone gets this one store, which is what makes its in-memory service-started flag shared
     * across the process.
     */
    public synchronized SessionStore getSessionStore() {
        if (sessionStore == null) {
            sessionStore = new SessionStore(context);
        }
        return sessionStore;
    }

    private SessionManager sessionManager;

    public synchronized SessionManager getSessionManager() {
        if (sessionManager == null) {
            // Receives every store that holds part of a session: session, local account, terminal,
            // SIP account, token and messaging account.
            sessionManager = new SessionManager(context, getSessionStore(), getLocalAccountManager(),
                    getTerminalStorage(), getSipAccountRepository(), getTokenStorage(), getMessagingAccountRepository());
        }
        return sessionManager;
    }

    private LocalAccountManager localAccountManager;

    public synchronized LocalAccountManager getLocalAccountManager() {
        if (localAccountManager == null) {
            // The AccountStore is made here and has no getter, so only the local account manager
            // holds it.
            localAccountManager = new LocalAccountManager(context, new AccountStore());
        }
        return localAccountManager;
    }

    private TerminalStorage terminalStorage;

    /**
     * Shared by the session manager, terminal registrar, terminal selector, call manager and push
     * registrar.
     */
    public synchronized TerminalStorage getTerminalStorage() {
        if (terminalStorage == null) {
            terminalStorage = new TerminalStorage(context);
        }
        return terminalStorage;
    }

    private SipAccountRepository sipAccountRepository;

    public synchronized SipAccountRepository getSipAccountRepository() {
        if (sipAccountRepository == null) {
            // The SharedPreferences implementation backs the interface for every user, so changing
            // the class here changes it for all of them.
            sipAccountRepository = new SharedPreferencesSipAccountRepository(context);
        }
        return sipAccountRepository;
    }

    private MessagingAccountRepository messagingAccountRepository;

    public synchronized MessagingAccountRepository getMessagingAccountRepository() {
        if (messagingAccountRepository == null) {
            messagingAccountRepository = new MessagingAccountRepository(context);
        }
        return messagingAccountRepository;
    }

    private DeviceIdProvider deviceIdProvider;

    public synchronized DeviceIdProvider getDeviceIdProvider() {
        if (deviceIdProvider == null) {
            // DeviceIdentifier supplies the id that both TerminalsGateway and TerminalRegistrar
            // read.
            deviceIdProvider = new DeviceIdentifier(context);
        }
        return deviceIdProvider;
    }

    private NetworkMonitor networkMonitor;

    public synchronized NetworkMonitor getNetworkMonitor() {
        if (networkMonitor == null) {
            // One monitor serves sign-in, notifications, the call manager and call forwarding.
            networkMonitor = new NetworkStateMonitor(context);
        }
        return networkMonitor;
    }

    private TokenStorage tokenStorage;

    public synchronized TokenStorage getTokenStorage() {
        if (tokenStorage == null) {
            // The session manager, the connection manager and sign-in all read this one instance.
            tokenStorage = new SharedPreferencesTokenStorage(context);
        }
        return tokenStorage;
    }

    private AccountGateway accountGateway;

    public synchronized AccountGateway getAccountGateway() {
        if (accountGateway == null) {
            accountGateway = new AccountGateway();
        }
        return accountGateway;
    }

    private ConnectionManager connectionManager;

    public synchronized ConnectionManager getConnectionManager() {
        if (connectionManager == null) {
            // Built after the token storage and account gateway. Every API wrapper here takes this
            // one instance: contact list, terminals, account manager, IM login, contact info and
            // the contacts API.
            connectionManager = new ConnectionManager(getTokenStorage(), getAccountGateway());
        }
        return connectionManager;
    }

    /**
     * Backs getContactListApi.
     */
    private ContactListApi api;

    /** The server's missed calls and voicemail. */
    public synchronized ContactListApi getContactListApi() {
        if (api == null) {
            api = new ContactListApi(getConnectionManager());
        }
        return api;
    }

    private Notifier callNotifier;

    public synchronized Notifier getCallNotifier() {
        if (callNotifier == null) {
            // Needs the call log repository, so the first call also creates
            // CallsAndMessagesManager and the IM login resolver.
            callNotifier = new Notifier(context, getCallLogRepository());
        }
        return callNotifier;
    }

    private AppNotificationManager notificationController;

    public synchronized AppNotificationManager getNotificationController() {
        if (notificationController == null) {
            // Its arguments include the call manager, so creating it first builds the call manager
            // and all of that one's dependencies.
            notificationController = new AppNotificationManager(context, getSettingsRepository(), getEventBus(),
                    getCallManager(), getCallLogRepository(), getNetworkMonitor());
        }
        return notificationController;
    }

    private TerminalsGateway terminalsGateway;

    public synchronized TerminalsGateway getTerminalsGateway() {
        if (terminalsGateway == null) {
            // Shared by the terminal registrar, loader, selector and renamer, and by the push
            // registrar.
            terminalsGateway = new TerminalsGateway(getConnectionManager(), getDeviceIdProvider());
        }
        return terminalsGateway;
    }

    private RtuAccountManager rtuAccountManager;

    public synchronized RtuAccountManager getRtuAccountManager() {
        if (rtuAccountManager == null) {
            rtuAccountManager = new RtuAccountManager(getConnectionManager(), getEventBus());
        }
        return rtuAccountManager;
    }

    private TerminalRegistrar terminalRegistrar;

    public synchronized TerminalRegistrar getTerminalRegistrar() {
        if (terminalRegistrar == null) {
            // Combines the terminals gateway and device id with the terminal, local account, SIP
            // and messaging account stores and the account manager.
            terminalRegistrar = new TerminalRegistrar(getTerminalsGateway(), getDeviceIdProvider(),
                    getTerminalStorage(), getLocalAccountManager(), getRtuAccountManager(),
                    getSipAccountRepository(), getMessagingAccountRepository());
        }
        return terminalRegistrar;
    }

    private SignInUseCase authService;

    public synchronized SignInUseCase getAuthService() {
        if (authService == null) {
            // Takes the notification controller, so the first getAuthService call also builds the
            // call manager graph.
            authService = new SignInUseCase(getTerminalRegistrar(), getNetworkMonitor(), getEventBus(),
                    getConnectionManager(), getAccountGateway(), getTokenStorage(), getNotificationController(), getSync());
        }
        return authService;
    }

    private TerminalLoader terminalLoader;

    public synchronized TerminalLoader getTerminalLoader() {
        if (terminalLoader == null) {
            // Depends on nothing but the terminals gateway.
            terminalLoader = new TerminalLoader(getTerminalsGateway());
        }
        return terminalLoader;
    }

    private TerminalSelector terminalSelector;

    public synchronized TerminalSelector getTerminalSelector() {
        if (terminalSelector == null) {
            terminalSelector = new TerminalSelector(getEventBus(), getTerminalStorage(), getTerminalsGateway(),
                    getTerminalRegistrar());
        }
        return terminalSelector;
    }

    private app.terminal.TerminalRenamer terminalRenamer;

    public synchronized app.terminal.TerminalRenamer getTerminalRenamer() {
        if (terminalRenamer == null) {
            terminalRenamer = new app.terminal.TerminalRenamer(getTerminalsGateway());
        }
        return terminalRenamer;
    }

    private app.signin.ChangePasswordUseCase changePasswordUseCase;

    public synchronized app.signin.ChangePasswordUseCase getChangePasswordUseCase() {
        if (changePasswordUseCase == null) {
            changePasswordUseCase = new app.signin.ChangePasswordUseCase(getAccountGateway());
        }
        return changePasswordUseCase;
    }

    private ResourcesProvider stringProvider;

    public synchronized ResourcesProvider getStringProvider() {
        if (stringProvider == null) {
            stringProvider = new ResourcesProvider(context);
        }
        return stringProvider;
    }

    private Config serverProvider;

    public synchronized Config getServerProvider() {
        if (serverProvider == null) {
            serverProvider = new ContextConfig(context);
        }
        return serverProvider;
    }

    private AppVersionProvider appVersion;

    public synchronized AppVersionProvider getAppVersion() {
        if (appVersion == null) {
            appVersion = new AppVersionProvider(context);
        }
        return appVersion;
    }

    private settings.SettingsRepository settingsRepository;

    public synchronized settings.SettingsRepository getSettingsRepository() {
        if (settingsRepository == null) {
            // Passed to the notification controller, call manager, DND controller and sync, and
            // read here once for the audio session.
            settingsRepository = new settings.SettingsRepository(context);
        }
        return settingsRepository;
    }

    private AudioSession audioSession;

    public synchronized AudioSession getAudioSession() {
        if (audioSession == null) {
            audioSession = new AudioSession(context);
            // The DND-in-call setting is copied in once, when the session is created; the
            // container does not pass on later changes to the setting.
            audioSession.setDndInCall(getSettingsRepository().isDndInCall());
        }
        return audioSession;
    }

    private ImLoginResolver imLoginResolver;

    public synchronized ImLoginResolver getImLoginResolver() {
        if (imLoginResolver == null) {
            // Shares the connection manager; the call log repository is its only user here.
            imLoginResolver = new ImLoginResolver(getConnectionManager());
        }
        return imLoginResolver;
    }

    private CallLogRepository callLogRepository;

    public synchronized CallLogRepository getCallLogRepository() {
        if (callLogRepository == null) {
            // CallLogRepository is backed by CallsAndMessagesManager with the IM login resolver.
            callLogRepository = new CallsAndMessagesManager(context, getImLoginResolver());
        }
        return callLogRepository;
    }

    private CallManager callManager;

    public synchronized CallManager getCallManager() {
        if (callManager == null) {
            // Eleven getters feed it, evaluated left to right, so missing objects are created in
            // the order of this argument list, server provider first and call notifier last.
            callManager = new CallManager(context, getServerProvider(), getAppVersion(), getCallLogRepository(),
                    getNetworkMonitor(), getTelephonyState(), getEventBus(), getSettingsRepository(), getAudioSession(),
                    getSipAccountRepository(), getTerminalStorage(), getCallNotifier());
        }
        return callManager;
    }

    private TelephonyState telephonyState;

    public synchronized TelephonyState getTelephonyState() {
        if (telephonyState == null) {
            // Shared by the call manager and the call settings.
            telephonyState = new TelephonyState(context);
        }
        return telephonyState;
    }

    private CallSettings callSettings;

    public synchronized CallSettings getCallSettings() {
        if (callSettings == null) {
            // Reads the same TelephonyState instance as the call manager.
            callSettings = new CallSettings(getTelephonyState());
        }
        return callSettings;
    }

    private ContactsSyncHelper contactsSyncHelper;

    public synchronized ContactsSyncHelper getContactsSyncHelper() {
        if (contactsSyncHelper == null) {
            contactsSyncHelper = new ContactsSyncHelper(context);
        }
        return contactsSyncHelper;
    }

    /** The address book follows the server through the sync helper: refresh() runs a contacts sync. */
    public ContactsSyncHelper getContactsRepository() {
        // Not synchronized itself, but it only delegates to the synchronized getter, so the sync
        // helper is still created once.
        return getContactsSyncHelper();
    }

    private ContactSyncer contactSyncer;

    public synchronized ContactSyncer getContactSyncer() {
        if (contactSyncer == null) {
            // The ContactApi is made for this syncer and has no getter; it shares only the
            // connection manager.
            contactSyncer = new ContactSyncer(context, new ContactApi(getConnectionManager()));
        }
        return contactSyncer;
    }

    private PushRegistrar pushRegistrar;

    public synchronized PushRegistrar getPushRegistrar() {
        if (pushRegistrar == null) {
            // Uses the terminals gateway and terminal storage that the terminal code also uses.
            pushRegistrar = new PushRegistrar(getTerminalsGateway(), getTerminalStorage());
        }
        return pushRegistrar;
    }

    private ContactInfoApi contactInfoApi;

    public synchronized ContactInfoApi getContactInfoApi() {
        if (contactInfoApi == null) {
            contactInfoApi = new ContactInfoApi(getConnectionManager());
        }
        return contactInfoApi;
    }

    private CallForwardingManager callForwardingManager;

    public synchronized CallForwardingManager getCallForwardingManager() {
        if (callForwardingManager == null) {
            // Shares the contact info API with the DND controller and sync.
            callForwardingManager = new CallForwardingManager(context, getNetworkMonitor(), getContactInfoApi());
        }
        return callForwardingManager;
    }

    private DoNotDisturbController doNotDisturbController;

    public synchronized DoNotDisturbController getDoNotDisturbController() {
        if (doNotDisturbController == null) {
            doNotDisturbController = new DoNotDisturbController(getContactInfoApi(), getSettingsRepository(), getEventBus());
        }
        return doNotDisturbController;
    }

    private Sync sync;

    public synchronized Sync getSync() {
        if (sync == null) {
            // Built from the same three objects as the DND controller but as a separate instance;
            // the startup controller and sign-in both get this one.
            sync = new Sync(getContactInfoApi(), getSettingsRepository(), getEventBus());
        }
        return sync;
    }
}
