/*
 * Keeps one selected terminal (id, login, password, video flag, description) in a private
 * SharedPreferences file and reads it back. Saving overwrites the same five keys, and clearing
 * empties the whole file.
 */
package app.account2;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.imageloader.Logger2;
import app.logging.LogTag;
import app.model.SelectedTerminal;

public final class TerminalStorage {


    public static final Companion Companion = new Companion();
    private final Context context;

    public TerminalStorage(Context context) {
        this.context = context;
    }

    /**
     * getString returns the "" default for missing keys, so after clearTerminal this still builds
     * a SelectedTerminal with empty strings and video off. null comes back only when a stored
     * value reads as null.
     */
    public final SelectedTerminal loadTerminal() {
        String password;
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("CURRENT_TERMINAL_PREF_STORAGE", Context.MODE_PRIVATE);
        String id = sharedPreferences.getString("CURRENT_TERMINAL_ID0", "");
        if (id == null) {
            return null;
        }
        String login = sharedPreferences.getString("CURRENT_TERMINAL_LOGIN0", "");
        if (login == null || (password = sharedPreferences.getString("CURRENT_TERMINAL_PASSWORD0", "")) == null) {
            return null;
        }
        boolean videoEnabled = sharedPreferences.getBoolean("CURRENT_TERMINAL_IS_VIDEO_ENABLED0", false);
        String description = sharedPreferences.getString("CURRENT_TERMINAL_DESCRIPTION0", "");
        if (description == null) {
            return null;
        }
        return new SelectedTerminal(id, login, password, videoEnabled, description);
    }

    /**
     * apply() writes to disk in the background; a load right after still sees the cleared
     * in-memory state.
     */
    public final void clearTerminal() {
        this.context.getSharedPreferences("CURRENT_TERMINAL_PREF_STORAGE", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public final void saveTerminal(SelectedTerminal selectedTerminal) {
        Logger2.info(LogTag.of(this), "save selected terminal: " + selectedTerminal);
        // commit() writes synchronously and returns false on failure. The negated check handles
        // that case by logging and showing a toast.
        if (!this.context.getSharedPreferences("CURRENT_TERMINAL_PREF_STORAGE", Context.MODE_PRIVATE).edit().putString("CURRENT_TERMINAL_ID0", selectedTerminal.getId()).putString("CURRENT_TERMINAL_LOGIN0", selectedTerminal.getLogin()).putString("CURRENT_TERMINAL_PASSWORD0", selectedTerminal.getPassword()).putBoolean("CURRENT_TERMINAL_IS_VIDEO_ENABLED0", selectedTerminal.isVideoSupported()).putString("CURRENT_TERMINAL_DESCRIPTION0", selectedTerminal.getDescription()).commit()) {
            Logger2.error(LogTag.of(this), "Cant save selected terminal!");
            Toast.makeText(this.context, "Cant save auth data!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empty holder with a private constructor; the shared Companion instance exposes no members.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
