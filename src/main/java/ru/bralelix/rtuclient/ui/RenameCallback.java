/*
 * Receives the result of one RenameRunnable's request and routes it back to its fragment. Both
 * outcomes dismiss the rename dialog and reload the list, and a failure first shows an error.
 */
package ru.bralelix.rtuclient.ui;

import ru.alloincognito.phone.R;

import app.imageloader.CallUtils;
import app.terminal.TerminalRenamer;

class RenameCallback implements TerminalRenamer.RenameResultCallback {
    final RenameRunnable renameRunnable;

    RenameCallback(final RenameRunnable renameRunnable) {
        this.renameRunnable = renameRunnable;
    }

    @Override
    public void onSuccess() {
        renameRunnable.fragment.dismissOperationDialog(renameRunnable.dialogInterface);
    }

    @Override
    public void onFailure() {
        CallUtils.showError(renameRunnable.context, R.string.terminal_operation_error);
        renameRunnable.fragment.dismissOperationDialog(renameRunnable.dialogInterface);
    }
}
