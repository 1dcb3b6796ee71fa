/*
 * Sends the selected terminal's id and description back to the server through
 * TerminalsGateway.updateTerminal, together with the current push token and the enabled flag.
 * register reads both inputs fresh on every call, so calling it again after a terminal is saved or
 * a token arrives is enough. The request runs asynchronously via enqueue; its result and any
 * failure are only logged and nothing is retried.
 */
package registration;

import api.ApiRequest;
import app.account2.TerminalStorage;
import app.account2.TerminalsGateway;
import app.imageloader.Logger2;
import app.model.SelectedTerminal;
import ru.bralelix.rtuclient.core.gcm.CloudMessagingReceiver;

/**
 * Tells the server this device's push token: the selected terminal is updated with it and with
 * whether calls are pushed to it. Nothing is sent before a terminal is selected and a token is
 * known.
 */
public class PushRegistrar {
    private static final String TAG = "PushRegistrar";
    private final TerminalsGateway terminalsGateway;
    private final TerminalStorage terminalStorage;

    public PushRegistrar(TerminalsGateway terminalsGateway, TerminalStorage terminalStorage) {
        this.terminalsGateway = terminalsGateway;
        this.terminalStorage = terminalStorage;
    }

    public void register(boolean enabled) {
        SelectedTerminal terminal = terminalStorage.loadTerminal();
        String token = CloudMessagingReceiver.getToken();
        // An empty token counts as missing, so no request carries a blank token.
        if (terminal == null || token == null || token.isEmpty()) {
            Logger2.info(TAG, "register: no terminal or no token yet");
            return;
        }
        terminalsGateway.updateTerminal(terminal.getId(), terminal.getDescription(), enabled, token)
                .enqueue(new ApiRequest.Listener() {
                    @Override
                    public void onSuccess(Object result) {
                        Logger2.info(TAG, "register: " + result);
                    }

                    @Override
                    public void onFailure(Throwable th) {
                        Logger2.error(TAG, "register failed", th);
                    }
                });
    }
}
