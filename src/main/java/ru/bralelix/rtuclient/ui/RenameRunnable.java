/*
 * Carries one rename request (fragment, terminal, new name, dialog and context) so it can run
 * under a progress indicator; run passes the terminal id and name to the fragment's renamer.
 */
package ru.bralelix.rtuclient.ui;

import android.content.Context;
import android.content.DialogInterface;

import app.model.Account2;

class RenameRunnable implements Runnable {
    final AdvancedTerminalListFragment fragment;
    final Account2 terminal;
    final String name;
    final DialogInterface dialogInterface;
    final Context context;

    RenameRunnable(
            final AdvancedTerminalListFragment fragment,
            final Account2 terminal,
            final String name,
            final DialogInterface dialogInterface,
            final Context context
    ) {
        this.fragment = fragment;
        this.terminal = terminal;
        this.name = name;
        this.dialogInterface = dialogInterface;
        this.context = context;
    }

    @Override
    public void run() {
        // RenameCallback reads these same fields back when the result arrives, to show errors and
        // dismiss the dialog.
        fragment.getTerminalRenamer().rename(
                terminal.getId(),
                name,
                new RenameCallback(this)
        );
    }
}
