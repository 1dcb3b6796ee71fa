/*
 * Asks whether to keep using the first terminal of the signed-in account, and signs out and closes
 * on refusal or on any failure. onCreate checks for a local account, then asks the terminal loader
 * for the account's terminals. The first terminal found is stored in a field and named in a
 * confirmation dialog. Confirming passes its id to the selector, and the activity finishes when
 * that succeeds. Cancelling, finding no terminals, or any loader or selector failure all end in
 * logoutAndFinish.
 */
package ru.bralelix.rtuclient.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.model.Account2;
import app.model.RtuTerminals;

import app.account3.LocalAccountManager;
import app.signin.SessionManager;

import app.terminal.TerminalLoader;
import app.terminal.TerminalSelector;

import app.imageloader.CallUtils;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;

/**
 * Предлагает использовать первый терминал аккаунта; при отказе или ошибке выполняется выход.
 */
public final class ReuseSingleTerminalActivity extends AppCompatActivity {

	private final TerminalLoader terminalLoader;
	private final TerminalSelector terminalDeleter;
	private final SessionManager sessionManager;
	private final LocalAccountManager localAccountManager;
	/**
	 * Set only inside the loader's success callback, before the dialog is built;
	 * createWarningDialog and deleteTerminal both read it and expect it to be non-null.
	 */
	private Account2 terminal;

	{
		terminalLoader = App.Companion.getDiContainer().getTerminalLoader();
		terminalDeleter = App.Companion.getDiContainer().getTerminalSelector();
		sessionManager = App.Companion.getDiContainer().getSessionManager();
		localAccountManager = App.Companion.getDiContainer().getLocalAccountManager();
	}

	private AlertDialog createWarningDialog() {
		// Not cancelable, so back or an outside tap cannot close it; the user must press one of
		// the two buttons, and either one finishes the activity.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		final String format = getString(R.string.single_terminal_warning_question);
		// The format gets two arguments in order: the app name, then the terminal description.
		final String message = String.format(format, Arrays.copyOf(new Object[]{
      getString(com.karumi.dexter.R.string.app_name), terminal.getDescription()}, 2));
		final ReuseSingleTerminalActivity activity = this;
		final AlertDialog dialog = builder.setMessage(message)
        .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> onConfirmClicked(activity,
            dialogInterface, which)).setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> onCancelClicked(activity, dialogInterface,
          which)).create();
		return dialog;
	}

	private static final void onConfirmClicked(ReuseSingleTerminalActivity activity, DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.deleteTerminal();
	}

	private static final void onCancelClicked(ReuseSingleTerminalActivity activity, DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.logoutAndFinish();
	}

	private void logoutAndFinish() {
		sessionManager.logout(null);
		finish();
	}

	private void deleteTerminal() {
		// Passes the stored terminal's id to selectTerminal; only the listener's result decides
		// between simply finishing and signing out.
		terminalDeleter.selectTerminal(terminal.getId(), new TerminalSelector.SelectionListener() {

			@Override
			public void onSuccess(String terminalId) {
				ReuseSingleTerminalActivity.this.finish();
			}

			@Override
			public void onFailure() {
				CallUtils.showToast(ReuseSingleTerminalActivity.this, R.string.terminal_operation_error);
				logoutAndFinish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests portrait orientation (value 1) on every API level except 26.
		if (Build.VERSION.SDK_INT != 26)
			setRequestedOrientation(1);
		// Without a local account there is nothing to load, so the session is ended at once.
		if (localAccountManager.getLocalAccount() == null) {
			logoutAndFinish();
			return;
		}
		terminalLoader.load(new TerminalLoader.Listener() {

			@Override
			public void onSuccess(RtuTerminals terminals) {
				final Unit invoke;
				// Takes the first value in the terminal map's iteration order, or null when the
				// map is empty.
				final Account2 terminal = (Account2) CollectionsKt.firstOrNull(terminals.getTerminals().values());
				if (terminal != null) {
					final ReuseSingleTerminalActivity activity = ReuseSingleTerminalActivity.this;
					activity.terminal = terminal;
					activity.createWarningDialog().show();
					invoke = Unit.INSTANCE;
				} else
					invoke = null;
				// The Unit value only records whether a terminal was found; null means none was,
				// which signs out.
				if (invoke == null)
					logoutAndFinish();
			}

			@Override
			public void onFailure() {
				logoutAndFinish();
			}
		});
	}
}
