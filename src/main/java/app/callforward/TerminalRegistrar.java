/*
 * Picks the server-side terminal record this Android device registers as, then builds SIP and
 * messaging settings from it. registerTask starts a new thread, fetches the terminal list and
 * tries strategies in a fixed order: a saved selection, a terminal bound to this device id, reuse
 * of a lone terminal, and creating one. If none works, it asks the user through
 * RegisterTaskListener to replace or select a terminal, or reports that there is none. The chosen
 * terminal is stored in TerminalStorage as a SelectedTerminal, which updateSipAndMessagingAccount
 * later reads. Gateway calls block on execute(), so they belong on the worker thread.
 */
package app.callforward;

import app.account2.RtuAccountManager;
import app.account2.TerminalStorage;
import app.account2.TerminalsGateway;
import app.account3.LocalAccountManager;
import app.device.DeviceIdProvider;
import app.imageloader.Logger2;
import app.logging.LogTag;
import app.messaging.MessagingAccountRepository;
import app.model.Account2;
import app.model.LocalAccount;
import app.model.MessagingAccount;
import app.model.RtuAccount;
import app.model.RtuTerminals;
import app.model.SelectedTerminal;
import app.model.SipAccount;
import app.network.ApiException;
import app.network.ChangePasswordException;
import app.network.CommandException;
import app.network.ConnectionException;
import app.network.NetworkException;
import app.sip.SipAccountRepository;
import java.util.Collection;
import java.util.Map;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TerminalRegistrar {
    
    public static final Companion Companion = new Companion();
    /**
     * Collaborators are injected once and never reassigned; the nested task and listener classes
     * reach them through the static accessors below.
     */
    private final TerminalsGateway terminalsGateway;
    private final DeviceIdProvider uniqueDeviceIdProvider;
    private final TerminalStorage selectedTerminalGateway;
    private final LocalAccountManager localAccountGateway;
    private final RtuAccountManager rtuAccountGateway;
    private final SipAccountRepository sipAccountRepository;
    private final MessagingAccountRepository messagingAccountRepository;
    
    public TerminalRegistrar(
        TerminalsGateway terminalsGateway,
        DeviceIdProvider uniqueDeviceIdProvider,
        TerminalStorage selectedTerminalGateway,
        LocalAccountManager localAccountGateway,
        RtuAccountManager rtuAccountGateway,
        SipAccountRepository sipAccountRepository,
        MessagingAccountRepository messagingAccountRepository) {
        this.terminalsGateway = terminalsGateway;
        this.uniqueDeviceIdProvider = uniqueDeviceIdProvider;
        this.selectedTerminalGateway = selectedTerminalGateway;
        this.localAccountGateway = localAccountGateway;
        this.rtuAccountGateway = rtuAccountGateway;
        this.sipAccountRepository = sipAccountRepository;
        this.messagingAccountRepository = messagingAccountRepository;
    }
    
    /**
     * Static accessors through which the anonymous Runnable and listener classes reach private
     * members of a given instance.
     */
    public static final boolean checkSavedSelectedTerminalAccess(TerminalRegistrar registrar, RtuTerminals rtuTerminals) {
        return registrar.checkSavedSelectedTerminal(rtuTerminals);
    }
    
    public static final boolean checkTerminalByDeviceIdAccess(
        TerminalRegistrar registrar,
        String deviceId,
        RtuTerminals rtuTerminals) {
        return registrar.checkTerminalByDeviceId(deviceId, rtuTerminals);
    }
    
    public static final LocalAccountManager getLocalAccountGateway(TerminalRegistrar registrar) {
        return registrar.localAccountGateway;
    }
    
    public static final MessagingAccountRepository getMessagingAccountRepository(TerminalRegistrar registrar) {
        return registrar.messagingAccountRepository;
    }
    
    public static final TerminalStorage getSelectedTerminalGateway(TerminalRegistrar registrar) {
        return registrar.selectedTerminalGateway;
    }
    
    public static final SipAccountRepository getSipAccountRepository(TerminalRegistrar registrar) {
        return registrar.sipAccountRepository;
    }
    
    public static final TerminalsGateway getTerminalsGateway(TerminalRegistrar registrar) {
        return registrar.terminalsGateway;
    }
    
    public static final DeviceIdProvider getUniqueDeviceIdProvider(TerminalRegistrar registrar) {
        return registrar.uniqueDeviceIdProvider;
    }
    
    /**
     * The stored selection is accepted only when the fetched list still holds a terminal with that
     * id. That terminal must be an RTU_CLIENT of ANDROID type, and its user, password and device
     * id must match the stored login, the stored password and this device's id; areEqual compares
     * null-safely. On a match, the terminal is pushed to the server via applyTerminal, whose
     * result is ignored, and true is returned. A missing or mismatched selection returns false
     * without being cleared.
     */
    private final boolean checkSavedSelectedTerminal(RtuTerminals rtuTerminals) {
        SelectedTerminal selectedTerminal = selectedTerminalGateway.loadTerminal();
        if (selectedTerminal == null) {
            return false;
        }
        Logger2.debug(LogTag.tagOf(this), "checkSavedSelectedTerminal: " + selectedTerminal);
        Account2 terminal = (Account2)rtuTerminals.getTerminals().get(selectedTerminal.getId());
        if (terminal != null &&
            terminal.getKind() == Account2.AccountKind.RTU_CLIENT &&
            terminal.getClientType() == Account2.ClientType.ANDROID &&
            Intrinsics.areEqual(terminal.getUser(), selectedTerminal.getLogin()) &&
            Intrinsics.areEqual(terminal.getPassword(), selectedTerminal.getPassword()) &&
            Intrinsics.areEqual(terminal.getDeviceId(), uniqueDeviceIdProvider.getDeviceId())) {
            Logger2.debug(LogTag.tagOf(this), "checkSavedSelectedTerminal: found terminal: " + terminal);
            applyTerminal(terminal);
            return true;
        }
        return false;
    }
    
    /**
     * Scans every fetched terminal for one bound to deviceId. Terminals with an empty device id
     * are skipped, so an empty deviceId never matches. The first match is saved as the selection
     * before applyTerminal runs, so an exception from the update still leaves it saved and reaches
     * tryRegister's handlers.
     */
    private final boolean checkTerminalByDeviceId(String deviceId, RtuTerminals rtuTerminals) {
        Logger2.debug(LogTag.tagOf(this), "checkTerminalByDeviceId(): " + deviceId);
        for (Account2 terminal : (Collection<Account2>) rtuTerminals.getTerminals().values()) {
            if (terminal.getDeviceId().length() > 0 && Intrinsics.areEqual(terminal.getDeviceId(), deviceId)) {
                this.selectedTerminalGateway.saveTerminal(
                    new SelectedTerminal(
                        terminal.getId(),
                        terminal.getUser(),
                        terminal.getPassword(),
                        terminal.hasVideoCodecs(),
                        terminal.getDescription()));
                applyTerminal(terminal);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Makes two blocking calls: one resolves the terminal id for deviceId, the other fetches the
     * full list so that id can be looked up. Any exception, or an id absent from the map, yields
     * null, so callers cannot tell a failure from a missing terminal.
     */
    private final Account2 findTerminalByDeviceId(String deviceId) {
        Account2 terminal = null;
        try {
            String terminalId = (String) terminalsGateway.getTerminalId(deviceId).execute();
            terminal = (Account2) ((RtuTerminals) terminalsGateway.getTerminals().execute()).getTerminals().get(terminalId);
        } catch (Exception e) {
            // any failure leaves the result null
        }
        return terminal;
    }
    
    /**
     * Asks the gateway to remove the terminal, then looks one up again keyed by the old terminal's
     * description. Returns null on any failure.
     */
    private final Account2 reloadTerminal(Account2 terminal) {
        Account2 newTerminal = null;
        try {
            terminalsGateway.removeTerminal(terminal.getId());
            newTerminal = findTerminalByDeviceId(terminal.getDescription());
        } catch (Exception e) {
            // any failure leaves the result null
        }
        return newTerminal;
    }
    
    /**
     * Blocking server update of the terminal's id and description; exceptions propagate to the
     * caller.
     */
    private final boolean applyTerminal(Account2 terminal) {
        return (Boolean) terminalsGateway.updateTerminal(terminal.getId(), terminal.getDescription()).execute();
    }
    
    /**
     * Each call starts a new thread, so every listener callback arrives on that background thread,
     * not the UI thread; callers must switch threads before touching views.
     */
    public final void registerTask(TerminalRegistrar.RegisterTaskListener listener) {
        (new Thread((Runnable)(new Runnable() {
            // Started at attempt 0 with maxAttempts 5, a NetworkException or CommandException
            // retries immediately for attempts 0 through 4 and is reported at attempt 5. That
            // gives six tries with no delay between them. Any other exception is reported at once.
            private final void tryRegister(int attempt, int maxAttempts) {
                try {
                    // lets the checked exceptions below be caught
                    if (false) {
                        throw (ChangePasswordException) null;
                    }
                    if (false) {
                        throw (ConnectionException) null;
                    }
                    tryToSelectTerminal((RtuTerminals)terminalsGateway.getTerminals().execute());
                } catch (ChangePasswordException e) {
                    Logger2.warning(LogTag.tagOf(this), "RegisterTask: need to change password");
                    listener.onError(e);
                } catch (ConnectionException e) {
                    Logger2.error(LogTag.tagOf(this), "RegisterTask: response: " + e.getResponse(), e);
                    Logger2.error(LogTag.tagOf(this), "RegisterTask: network error (" + e.getErrorCode() + ") " + e.getError(), e);
                    // A 401 is only logged: no listener callback fires and no retry happens, so
                    // the caller hears nothing.
                    if (e.getErrorCode() != 401) {
                        listener.onError(e);
                    }
                } catch (Exception e) {
                    if (!(e instanceof NetworkException) && !(e instanceof CommandException)) {
                        Logger2.warning(LogTag.tagOf(this), "RegisterTask: " + e);
                        listener.onError(e);
                    } else if (attempt == maxAttempts) {
                        Logger2.error(LogTag.tagOf(this), "RegisterTask: network exception", e);
                        listener.onError(e);
                    } else {
                        tryRegister(attempt + 1, maxAttempts);
                    }
                }
        
                // Reached after every outcome, including errors, and again in each outer frame
                // after a nested retry returns, so it logs once per attempt made.
                Logger2.info(LogTag.tagOf(this), "RegisterTask: login: finished normally");
            }
    
            // The first strategy that succeeds ends the chain with onConnected, so an exact saved
            // selection beats a device-id match, which in turn beats reusing or creating a
            // terminal.
            private final void tryToSelectTerminal(RtuTerminals rtuTerminals) {
                Logger2.debug(LogTag.tagOf(this), "tryToSelectTerminal:");
                String deviceId = TerminalRegistrar.getUniqueDeviceIdProvider(TerminalRegistrar.this).getDeviceId();
                if (TerminalRegistrar.checkSavedSelectedTerminalAccess(TerminalRegistrar.this, rtuTerminals)) {
                    listener.onConnected();
                } else if (TerminalRegistrar.checkTerminalByDeviceIdAccess(TerminalRegistrar.this, deviceId, rtuTerminals)) {
                    listener.onConnected();
                } else if (tryToReuseSingleTerminal(deviceId, rtuTerminals, new Function1() {
                    public void onReused(String it) {
                        listener.onTerminalReused(it);
                    }
                    
                    @Override
                    public Object invoke(Object value) {
                        onReused((String) value);
                        return Unit.INSTANCE;
                    }
                })) {
                    listener.onConnected();
                } else if (tryCreateTerminal(deviceId, rtuTerminals)) {
                    listener.onConnected();
                } else if (rtuTerminals.getTerminals().size() == 1) {
                    Logger2.debug(LogTag.tagOf(this), "requestToReplaceSingleTerminal(): ");
                    listener.onReplaceTerminal();
                } else if (!rtuTerminals.getTerminals().isEmpty() && rtuTerminals.getAvailableTerminalsCount() >= 0) {
                    Logger2.info(LogTag.tagOf(this), "RegisterTask: need to select terminal");
                    TerminalRegistrar.getSelectedTerminalGateway(TerminalRegistrar.this).clearTerminal();
                    listener.onSelectTerminal();
                } else {
                    listener.onNoTerminal();
                }
        
            }
    
            @Override
            public void run() {
                Logger2.info(LogTag.tagOf(this), "RegisterTask started");
                tryRegister(0, 5);
            }
        }))).start();
    }
    
    /**
     * Only when free terminal slots remain (availableTerminalsCount > 0) does it look a terminal
     * up and save it as the selection; unlike the other strategies, it does not call
     * applyTerminal. It returns false when no slots remain or the lookup yields nothing.
     */
    public final boolean tryCreateTerminal(String deviceId, RtuTerminals rtuTerminals) {
        Logger2.debug(LogTag.tagOf(this), "tryToCreateTerminalAutomatically(): " + deviceId);
        if (rtuTerminals.getAvailableTerminalsCount() > 0) {
            try {
                // lets the checked exception below be caught
                if (false) {
                    throw (ApiException) null;
                }
                Account2 terminal = findTerminalByDeviceId((String)null);
                if (terminal != null) {
                    SelectedTerminal selectedTerminal = new SelectedTerminal(terminal.getId(), terminal.getUser(), terminal.getPassword(), terminal.hasVideoCodecs(), terminal.getDescription());
                    selectedTerminalGateway.saveTerminal(selectedTerminal);
                    return true;
                }
            } catch (ApiException e) {
                // falls through to report failure
            }
        }
        return false;
    }
    
    /**
     * Eligible only when nothing is saved, the list holds exactly one terminal and no slots are
     * free. Example: one terminal described "A", zero slots and no saved selection; it is removed
     * and reloaded, the reloaded terminal is saved, onReused receives "A" and true is returned. An
     * empty old description skips the callback but still returns true.
     */
    public final boolean tryToReuseSingleTerminal(
        String deviceId,
        RtuTerminals rtuTerminals,
        Function1 onReused) {
        SelectedTerminal selectedTerminal = selectedTerminalGateway.loadTerminal();
        Logger2.debug("dbg", "tryToReuseSingleTerminal(): " + deviceId);
        Logger2.debug("dbg", "tryToReuseSingleTerminal(): " + selectedTerminal);
        if (selectedTerminal != null) {
            return false;
        } else if (!(rtuTerminals.getTerminals().size() == 1) || !(rtuTerminals.getAvailableTerminalsCount() == 0)) {
            return false;
        } else {
            // The size check above guarantees that the map has exactly one entry for first to
            // take.
            Account2 oldTerminal = (Account2)((Map.Entry)CollectionsKt.first((Iterable)rtuTerminals.getTerminals().entrySet())).getValue();
            String oldName = oldTerminal.getDescription();
            Logger2.debug(LogTag.tagOf(this), "tryToReuseSingleTerminal() oldName: " + oldName);
            Account2 newTerminal = (Account2)this.reloadTerminal(oldTerminal);
            if (newTerminal == null) {
                return false;
            } else {
                selectedTerminalGateway.saveTerminal(new SelectedTerminal(newTerminal.getId(), newTerminal.getUser(), newTerminal.getPassword(), newTerminal.hasVideoCodecs(), newTerminal.getDescription()));
                if (oldName.length() > 0) {
                    onReused.invoke(oldName);
                }
    
                return true;
            }
        }
    }
    
    /**
     * Does nothing without a saved selection. The RTU account loads through a listener, and both
     * accounts use the selection captured here, so a selection changed in the meantime is not
     * seen.
     */
    public final void updateSipAndMessagingAccount() {
        SelectedTerminal selectedTerminal = (SelectedTerminal)selectedTerminalGateway.loadTerminal();
        if (selectedTerminal != null) {
            rtuAccountGateway.loadAccount((RtuAccountManager.RtuAccountListener)(new RtuAccountManager.RtuAccountListener() {
                @Override
                public void onError(Exception e) {
                    Logger2.error(LogTag.tagOf(this), "UpdateSipAndMessagingAccount error: ", e);
                }
                
                @Override
                public void onSuccess(RtuAccount rtuAccount) {
                    // A missing local account skips both saves; errors are only logged, never
                    // reported to a caller.
                    LocalAccount localAccount = TerminalRegistrar.getLocalAccountGateway(TerminalRegistrar.this).getLocalAccount();
                    if (localAccount == null) {
                        Logger2.warning(LogTag.tagOf(this), "UpdateSipAndMessagingAccount error: localAccount is null");
                    } else {
                        SipAccount sipAccount = new SipAccount(
                            rtuAccount.getId(), 
                            selectedTerminal.getLogin(), 
                            selectedTerminal.getPassword(), 
                            localAccount.getAuthNode().getDomain(), 
                            rtuAccount.getSystemInfo().getWssProxy().getServer(), 
                            rtuAccount.getSystemInfo().getWssProxy().getPort(), 
                            rtuAccount.getSystemInfo().getWssProxy().getTransport()
                        );
                        TerminalRegistrar.getSipAccountRepository(TerminalRegistrar.this).saveSipAccount(sipAccount);
                        // Integer.parseInt throws NumberFormatException if the selection id is not
                        // a decimal integer; by then the SIP account has already been saved.
                        MessagingAccount messagingAccount = new MessagingAccount(
                            rtuAccount.getPServedUser(), 
                            Integer.parseInt(selectedTerminal.getId()), 
                            selectedTerminal.getPassword(), 
                            rtuAccount.getSystemInfo().getImServer().getServer(), 
                            rtuAccount.getSystemInfo().getImServer().getPort()
                        );
                        TerminalRegistrar.getMessagingAccountRepository(TerminalRegistrar.this).saveMessagingAccount(messagingAccount);
                    }
                }
            }));
        }
    }
    
    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Outcomes of registerTask, called on its worker thread; a 401 ConnectionException ends with
     * no callback at all.
     */
    public interface RegisterTaskListener {
        void onConnected();
        void onNoTerminal();
        void onReplaceTerminal();
        void onSelectTerminal();
        void onError(Throwable throwable);
        void onTerminalReused(String oldName);
    }
}
