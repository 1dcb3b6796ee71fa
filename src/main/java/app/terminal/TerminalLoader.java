package app.terminal;

import android.os.Handler;
import android.os.Looper;

import app.account2.TerminalsGateway;
import app.imageloader.Logger2;
import app.model.RtuTerminals;

/**
 * Fetches the account's terminals from the server off the main thread; the listener hears on the
 * main thread.
 */
public final class TerminalLoader {
    private final TerminalsGateway terminalsGateway;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TerminalLoader(TerminalsGateway terminalsGateway) {
        this.terminalsGateway = terminalsGateway;
    }

    public void load(Listener listener) {
        new Thread(() -> {
            try {
                RtuTerminals terminals = terminalsGateway.getTerminals().execute();
                mainHandler.post(() -> listener.onSuccess(terminals));
            } catch (Exception e) {
                Logger2.error("TerminalLoader", "terminals not loaded", e);
                mainHandler.post(listener::onFailure);
            }
        }).start();
    }

    public interface Listener {
        void onSuccess(RtuTerminals terminals);

        void onFailure();
    }
}
