/*
 * Fetches the terminal list with a blocking gateway call on a fresh thread, then posts the outcome
 * to the main looper, so listeners run on the UI thread.
 */
package app.terminal;

import android.os.Handler;
import android.os.Looper;

import app.account2.TerminalsGateway;
import app.imageloader.Logger2;
import app.model.RtuTerminals;

/**
 * Loads the account's terminals from the server on a background thread and reports on the main
 * thread.
 */
public final class TerminalLoader {
    public interface Listener {
        void onSuccess(RtuTerminals terminals);

        void onFailure();
    }

    private final TerminalsGateway terminalsGateway;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TerminalLoader(TerminalsGateway terminalsGateway) {
        this.terminalsGateway = terminalsGateway;
    }

    public void load(Listener listener) {
        // Each call starts its own thread, so two overlapping loads both report back.
        new Thread(() -> {
            try {
                // execute() blocks this worker thread; any exception is logged and becomes
                // onFailure.
                RtuTerminals terminals = terminalsGateway.getTerminals().execute();
                mainHandler.post(() -> listener.onSuccess(terminals));
            } catch (Exception e) {
                Logger2.error("TerminalLoader", "load failed", e);
                mainHandler.post(listener::onFailure);
            }
        }).start();
    }
}
