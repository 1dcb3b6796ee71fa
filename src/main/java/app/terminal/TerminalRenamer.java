/*
 * Sends one rename request synchronously and reports success or failure to the callback through
 * the main looper.
 */
package app.terminal;

import android.os.Handler;
import android.os.Looper;

import app.account2.TerminalsGateway;
import app.imageloader.Logger2;

/**
 * Renames a terminal on the server. The request runs on the caller's thread (the rename screen
 * runs it behind a progress dialog); the callback hears on the main thread.
 */
public final class TerminalRenamer {
    private final TerminalsGateway terminalsGateway;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TerminalRenamer(TerminalsGateway terminalsGateway) {
        this.terminalsGateway = terminalsGateway;
    }

    public void rename(String id, String name, RenameResultCallback callback) {
        boolean renamed;
        try {
            // execute() blocks the calling thread until the server answers; any exception counts
            // as a failed rename.
            renamed = terminalsGateway.updateTerminal(id, name).execute();
        } catch (Exception e) {
            Logger2.error("TerminalRenamer", "terminal not renamed", e);
            renamed = false;
        }
        // The outcome is posted rather than called directly, so the callback always runs on the
        // main thread, even when rename itself runs elsewhere.
        mainHandler.post(renamed ? callback::onSuccess : callback::onFailure);
    }

    public interface RenameResultCallback {
        void onSuccess();

        void onFailure();
    }
}
