/*
 * Lists the account's terminals, lets the user switch this device to another terminal or rename
 * the one in use, and reloads the list after each operation. loadTerminals fetches through
 * TerminalLoader and fills terminals and currentTerminalId. refreshTerminalViews then rebuilds
 * terminalIds and the adapter, and restoreRenameDialog reopens a rename that was open before a
 * restart. A tap opens a switch confirmation or, for the terminal in use here, a rename menu.
 * Switching goes through TerminalSelector and renaming through RenameRunnable and RenameCallback,
 * and both end in dismissOperationDialog.
 */
package ru.bralelix.rtuclient.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.account2.TerminalStorage;
import app.device.DeviceIdProvider;
import app.imageloader.CallUtils;
import app.imageloader.Logger2;
import app.model.Account2;
import app.model.RtuTerminals;
import app.signin.SessionManager;
import app.terminal.TerminalLoader;
import app.terminal.TerminalRenamer;
import app.terminal.TerminalSelector;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Отображает пользователю список зарегистрированных в его учетной записи терминалов
 */
public class AdvancedTerminalListFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Read from the activity intent in onActivityCreated. When true the list has no header row, so
     * clicked positions are used as given, and onTerminalsChanged does not log out.
     */
    private boolean isFromSettings;
    private ListView listView;
    /**
     * Terminals keyed by id, replaced by a fresh copy on every successful load; null until the
     * first load succeeds.
     */
    private Map<String, Account2> terminals;
    /**
     * Ids in display order, rebuilt from terminals by refreshTerminalViews with the current
     * terminal swapped to index 0; adapter positions index into it directly.
     */
    private String[] terminalIds;
    private String currentTerminalId;
    /**
     * True from opening a rename dialog until it is cancelled or the operation finishes; saved
     * under "using" so restoreRenameDialog knows to reopen it.
     */
    private boolean usingTerminal = false;
    /**
     * Instance state from onActivityCreated, held until the asynchronous load finishes so the
     * rename dialog can be restored; cleared after one restore.
     */
    private Bundle savedState;
    private RenameTerminalDialog dialog = null;
    private TextView headerView = null;
    private final DeviceIdProvider deviceIdProvider;
    private final TerminalRenamer terminalRenamer;
    private final TerminalSelector terminalSelector;
    private final TerminalLoader terminalLoader;
    private final TerminalStorage terminalStorage;
    private final SessionManager sessionManager;

    /**
     * Every collaborator is resolved from the application's DI container at construction, so
     * App.companion must be set up before this fragment is created, including when the system
     * recreates it.
     */
    public AdvancedTerminalListFragment() {
        App.Companion companion = App.companion;
        this.deviceIdProvider = companion.getDiContainer().getDeviceIdProvider();
        this.terminalRenamer = companion.getDiContainer().getTerminalRenamer();
        this.terminalSelector = companion.getDiContainer().getTerminalSelector();
        this.terminalLoader = companion.getDiContainer().getTerminalLoader();
        this.terminalStorage = companion.getDiContainer().getTerminalStorage();
        this.sessionManager = companion.getDiContainer().getSessionManager();
    }

    TerminalRenamer getTerminalRenamer() {
        return terminalRenamer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        isFromSettings = false;
        isFromSettings = getActivity().getIntent().getBooleanExtra("EXTRA_IS_FROM_SETTINGS", false);
        // Kept rather than used now, because terminals are not known until the load callback,
        // where restoreRenameDialog reads it.
        savedState = savedInstance;

        loadTerminals();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Outside settings the cancel menu is shown and the up arrow hidden; from settings only
        // the up arrow appears, handled by the android.R.id.home branch of onOptionsItemSelected.
        if (!getActivity().getIntent().getBooleanExtra("EXTRA_IS_FROM_SETTINGS", false)) {
            inflater.inflate(R.menu.advanced_terminal, menu);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Back leaves the screen as the toolbar does: from settings it only closes, otherwise it
     * cancels the selection like the cancel item.
     */
    public void onTerminalsChanged() {
        // Only logs out; it neither finishes the activity nor reloads the list.
        if (!isFromSettings) {
            sessionManager.logout(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        Logger2.debug("create terminal fragment view");

        final View view = inflater.inflate(R.layout.advanced_terminal_list_fragment, container, false);

        listView = (ListView) view.findViewById(R.id.lvTerminals);
        listView.setOnItemClickListener(this);

        headerView = (TextView) view.findViewById(R.id.tvSelectTerm);
        headerView = (TextView) inflater.inflate(R.layout.terminals_listview_header, null, false);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cancel logs out of the session before closing the screen, while the up arrow only closes
        // it.
        if (item.getItemId() == R.id.menu_cancel) {
            sessionManager.logout(null);
            getActivity().finish();
            return false;

        } else if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return false;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {

        // Outside settings a non-selectable header takes list position 0, so position 1 is
        // terminalIds[0]; from settings there is no header and positions map one to one.
        if (!isFromSettings) pos--;

        final int position = pos;

        String thisId = deviceIdProvider.getDeviceId();
        Account2 terminal = terminals.get(terminalIds[position]);

        AlertDialog actionDialog;

        // A terminal counts as in use only if it is both the stored current terminal and bound to
        // this device's id; only then is renaming offered, otherwise the tap offers to switch to
        // it.
        boolean currentTerminal = terminalIds[position].equals(currentTerminalId) && thisId.equals(terminal.getDeviceId());
        if (currentTerminal) {
            actionDialog = createTerminalActionsDialog(getActivity(), terminal);
        } else {
            actionDialog = createUseConfirmDialog(getActivity(), terminal);
        }
        actionDialog.show();
    }

    private AlertDialog createUseConfirmDialog(
            Context context,
            Account2 terminal
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(String.format(getString(R.string.use_this_terminal_title), terminal.getDescription()));

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The confirm dialog is passed along too, and dismissOperationDialog dismisses it
                // again once the result arrives.
                useTerminal(context, dialog, terminal);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    private AlertDialog createTerminalActionsDialog(
            Context context,
            Account2 terminal
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Index 0 is rename and index 1 is cancel, matching the which checks below.
        builder.setItems(new String[]{getString(R.string.rename), getString(android.R.string.cancel)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (which == 0) {
                    showRenameDialog(context, terminal);
                    dialog.dismiss();
                } else if (which == 1) {
                    dialog.dismiss();
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only the rename dialog's state is saved. When none is showing, an empty name and cursor
        // 0 are written, and restoreRenameDialog acts only if "using" is true.
        bundle.putBoolean("using", usingTerminal);

        String name = "";
        int position = 0;

        if (dialog != null && dialog.isShowing()) {
            name = dialog.getName();
            position = dialog.getCursorPosition();
        }

        bundle.putString("description", name);
        bundle.putInt("cursor", position);
    }

    private void useTerminal(
            final Context context,
            final DialogInterface dialogInterface,
            Account2 terminal
    ) {
        // A non-cancelable progress dialog blocks the screen until TerminalSelector calls back;
        // both outcomes dismiss it first.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), false, false);
        progressDialog.setCancelable(false);
        terminalSelector.selectTerminal(
                terminal.getId(),
                new TerminalSelector.SelectionListener() {
                    @Override
                    public void onSuccess(String accessToken) {
                        progressDialog.dismiss();

                        dismissOperationDialog(dialogInterface);
                        // dismissOperationDialog only posts the reload and dismissal to the UI
                        // thread, so the screen is closed right after.
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure() {
                        progressDialog.dismiss();

                        dismissOperationDialog(dialogInterface);
                        // On failure the error is shown and a reload is requested, but the screen
                        // still closes.
                        CallUtils.showError(context, R.string.terminal_operation_error);
                        loadTerminals();
                        getActivity().finish();
                    }
                }
        );
    }

    private void renameTerminal(
            final Context context,
            final DialogInterface dialogInterface,
            Account2 terminal,
            String name
    ) {
        // The rename runs under a progress indicator; RenameRunnable calls getTerminalRenamer, and
        // RenameCallback ends in dismissOperationDialog.
        CallUtils.runWithProgress(
                context,
                "",
                getString(R.string.please_wait),
                new RenameRunnable(this, terminal, name, dialogInterface, context));
    }

    private void moveCurrentTerminalToFirst() {
        int index = -1;
        String temp;

        // Scans the whole array, so if an id occurred twice the last match wins; with no match
        // nothing moves.
        for (int i = 0; i < terminalIds.length; i++) {
            if (terminalIds[i].equals(currentTerminalId)) {
                index = i;
            }
        }

        // Swaps rather than shifts: [A, B, C] with current C becomes [C, B, A], so the others do
        // not keep their order.
        if (index != -1) {
            temp = terminalIds[index];
            terminalIds[index] = terminalIds[0];
            terminalIds[0] = temp;
        }
    }

    private void loadTerminals() {

        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading), false, false);
        progressDialog.setCancelable(false);

        terminalLoader.load(
                new TerminalLoader.Listener() {
                    @Override
                    public void onSuccess(final RtuTerminals rtuTerminals) {
                        progressDialog.dismiss();

                        // The loaded map is cast unchecked to String keys and Account2 values and
                        // copied into a new HashMap, replacing the previous terminals wholesale.
                        terminals = new HashMap<String, Account2>();
                        for (Map.Entry<String, Account2> entry: ((Map<String, Account2>) rtuTerminals.getTerminals()).entrySet()) {
                            terminals.put(entry.getKey(), entry.getValue());
                        }
                        // The stored terminal's id marks which entry is current; loadTerminal must
                        // return non-null here.
                        currentTerminalId = terminalStorage.loadTerminal().getId();

                        Logger2.debug("availableTerminals: " + rtuTerminals.getAvailableTerminalsCount());

                        // When handleTerminalsLoaded has shown its error dialog, the list and the
                        // rename dialog are left untouched.
                        if (!handleTerminalsLoaded(rtuTerminals.getAvailableTerminalsCount(), terminals)) {
                            return;
                        }

                        refreshTerminalViews();
                        restoreRenameDialog();
                    }

                    @Override
                    public void onFailure() {
                        // On failure only the progress dialog is dismissed; terminals and the list
                        // keep what the previous load left.
                        progressDialog.dismiss();
                    }
                });
    }

    private boolean handleTerminalsLoaded(
            final int availableTerminalsCount,
            final Map<String, Account2> terminals
    ) {
        // && binds tighter than ||, so a negative count always fails and zero fails only when the
        // map is also empty; a count of 0 with two terminals still shows the list.
        if (availableTerminalsCount < 0 || availableTerminalsCount == 0 && terminals.size() == 0) {
            CallUtils.showErrorDialog(
                    getActivity(),
                    String.format(
                            getString(R.string.terminals_error),
                            getString(com.karumi.dexter.R.string.app_name)
                    ),
                    new Runnable() {
                        @Override
                        public void run() {
                            // Dismissing the error logs out and closes the screen whether or not
                            // it was opened from settings.
                            sessionManager.logout(null);
                            getActivity().finish();
                        }
                    }
            );

            return false;
        }
        return true;
    }

    private void refreshTerminalViews() {
        // The header text is set only where the header is shown, outside settings; the plural form
        // follows the terminal count, and the app name and that phrase fill the select_terminal
        // format.
        if (headerView != null && !isFromSettings) {

            String headerText = getResources().getQuantityString(R.plurals.n_terminals, terminals.size(), terminals.size());
            String titleText = getString(R.string.select_terminal);

            headerView.setText(String.format(titleText, getString(com.karumi.dexter.R.string.app_name), headerText));
        }

        Logger2.debug("currentTerminal: " + currentTerminalId);

        Logger2.debug("mTerminals size: " + terminals.size());

        for (Map.Entry<String, Account2> entry : terminals.entrySet()) {
            Logger2.debug("terminal: " + entry.getValue());
        }

        // Ids follow HashMap iteration order, which is unspecified, so only the current terminal's
        // place at the top is fixed.
        terminalIds = new String[terminals.size()];
        int i = 0;
        for (Map.Entry<String, Account2> entry : terminals.entrySet()) {

            Account2 term = entry.getValue();
            terminalIds[i] = term.getId();

            i++;
        }

        for (i = 0; i < terminalIds.length; ++i) {
            Logger2.debug("item = " + terminalIds[i]);
        }

        moveCurrentTerminalToFirst();

        // The header is added once; on later reloads getHeaderViewsCount is already 1.
        if (!isFromSettings && listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerView, null, false);
        }

        // A new adapter is created on each refresh; rows read terminalIds and terminals from the
        // fragment rather than the array passed here.
        TerminalAdapter terminalAdapter = new TerminalAdapter(getActivity(), R.layout.advanced_terminal_selector_row, terminalIds);
        listView.setAdapter(terminalAdapter);
    }

    private void showRenameDialog(
            final Context context,
            final Account2 terminal
    ) {
        // Starts from the terminal's current description with the cursor at 0.
        showRenameDialog(context, terminal, terminal.getDescription(), 0);
    }

    private void showRenameDialog(
            final Context context,
            final Account2 terminal,
            final String name,
            final int cursorPosition
    ) {
        // Set before showing, so a restart while the dialog is open saves its text and cursor.
        usingTerminal = true;
        dialog = new RenameTerminalDialog(
                context,
                name,
                1,
                new RenameTerminalDialog.TerminalNameListener() {
                    @Override
                    public void onCancel(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        usingTerminal = false;
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, int which, String newTerminalName) {
                        // An invalid name shows a message and leaves the dialog open; only a valid
                        // one starts the rename.
                        if (isTerminalNameValid(newTerminalName)) {
                            renameTerminal(context, dialog, terminal, newTerminalName);
                        }
                    }
                },
                cursorPosition
        );
        dialog.show();
    }

    /**
     * After a restart the rename dialog of the current terminal comes back with the text and
     * cursor it had.
     */
    private void restoreRenameDialog() {
        if (savedState == null || !savedState.getBoolean("using")) {
            return;
        }
        // Only the current terminal can be renamed, so it is looked up by currentTerminalId; if it
        // is no longer listed, nothing opens.
        Account2 terminal = terminals.get(currentTerminalId);
        String name = savedState.getString("description", "");
        // Clamps the saved cursor to the text: a cursor of 12 with the 7-character name "Kitchen"
        // becomes 7.
        int cursor = Math.min(savedState.getInt("cursor"), name.length());
        // Cleared so later reloads, which follow every operation, do not reopen the dialog.
        savedState = null;
        if (terminal != null) {
            showRenameDialog(getActivity(), terminal, name, cursor);
        }
    }

    private boolean isTerminalNameValid(final String terminalName) {
        // Null or empty names are rejected first, then names already taken.
        if (TextUtils.isEmpty(terminalName)) {
            CallUtils.showMessage(getActivity(), getString(R.string.terminal_name_cant_be_empty));
            return false;
        }

        if (isTerminalNameUsed(terminalName)) {
            CallUtils.showMessage(getActivity(), getString(R.string.terminal_name_already_used));
            return false;
        }

        return true;
    }

    private boolean isTerminalNameUsed(final String terminalName) {
        boolean isTerminalNameUsed = false;

        // Compares against every description, including that of the terminal being renamed, so
        // confirming its unchanged name is rejected; empty descriptions are skipped, and the
        // comparison is case-sensitive.
        for (final Account2 terminal : terminals.values()) {
            if (!TextUtils.isEmpty(terminal.getDescription())) {
                isTerminalNameUsed = terminal.getDescription().equals(terminalName);
                if (isTerminalNameUsed) break;
            }
        }
        return isTerminalNameUsed;
    }

    void dismissOperationDialog(final DialogInterface dialogInterface) {
        // Posted to the UI thread because it is reached from rename and selection callbacks. It
        // reloads the list, closes the dialog that started the operation, and clears the rename
        // state so it is no longer saved.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadTerminals();
                dialogInterface.dismiss();
                dialog = null;
                usingTerminal = false;
            }
        });
    }

    public class TerminalAdapter extends ArrayAdapter {
        private final Context context;

        public TerminalAdapter(final Context context, int resourceId, String[] names) {
            super(context, resourceId, names);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.advanced_terminal_selector_row, null);
            }

            // position excludes the header, because ListView wraps this adapter and counts the
            // header itself, so it indexes terminalIds directly.
            String id = terminalIds[position];
            // A null id leaves the row unbound, so a recycled row keeps what it showed before.
            if (id == null) {
                Logger2.error("Terminal Id cannot be null");
            } else {
                final Account2 terminal = terminals.get(id);
                bindTerminalRow(rowView, terminal);
            }

            return rowView;
        }

        private void bindTerminalRow(
                final View rowView,
                final Account2 terminal
        ) {
            ImageView icon = (ImageView) rowView.findViewById(R.id.ivSelectedTerminal);
            TextView textView = (TextView) rowView.findViewById(R.id.tvTerminalName);

            String thisId = deviceIdProvider.getDeviceId();

            // Same test as onItemClick: only the stored current terminal bound to this device gets
            // the in-use icon.
            if (terminal.getId().equals(currentTerminalId) && thisId.equals(terminal.getDeviceId())) {
                icon.setImageResource(R.drawable.ic_terminal_used);
            } else {
                icon.setImageResource(R.drawable.ic_terminal_might_be_used);
            }

            String name = terminal.getDescription();

            textView.setText(name);
            // Text size steps down with length: up to 10 characters is large, 11 to 20 is medium,
            // and over 20 is small, so a 15-character name ends up medium.
            textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);

            if (name.length() > 10) textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
            if (name.length() > 20) textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);

            textView.setTypeface(null, Typeface.BOLD);
        }
    }
}
