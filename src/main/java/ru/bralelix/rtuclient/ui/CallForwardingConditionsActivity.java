/*
 * Shows four call-forwarding conditions (always, unanswered, unreachable, busy) as a fixed list,
 * each summarising one rule from the CallForwardingManager, and opens CallForwardingListActivity
 * for the tapped row. When the manager reports unsynced forwardings, a dialog asks whether to take
 * server data (startFetch) or push local data (startSync). Otherwise onCreate starts a fetch and
 * onResume rebuilds the list from the manager's current data. The manager reports back through
 * onResult, which switches to the UI thread to reload on success or to show an error and close on
 * failure. The row order built in loadConditions must match the adapter's title switch and the
 * position sent as an extra.
 */
package ru.bralelix.rtuclient.ui;

import app.callforward.CallForwardingManager;
import app.callforward.ResultCallback;
import app.imageloader.CallUtils;
import app.model.ForwardingRule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import java.util.ArrayList;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ui.ToolbarController;

public class CallForwardingConditionsActivity extends AppCompatActivity implements ResultCallback {

    /**
     * Shared manager from the app's DI container; it holds the forwarding lists and does all fetch
     * and sync work.
     */
    private CallForwardingManager repository = App.Companion.getDiContainer().getCallForwardingManager();


    private Context context = this;
    private ListView conditionList;
    /**
     * Passed to the manager so completion arrives in this activity's onResult.
     */
    private ResultCallback syncListener = this;
    private FrameLayout progressLayout;
    private AlertDialog syncDialog;
    /**
     * Carries the tapped row index, 0 to 3, in the order always, unanswered, unreachable, busy.
     */
    public static String POSITION_EXTRA_KEY = "CALL_FORWARDING_CONDITION_POSITION_EXTRA";

    /**
     * onCreate and onResume both run when the activity starts and both may call this, so the guard
     * keeps a second dialog from stacking on one already showing.
     */
    private void showSyncDialog() {
        if (syncDialog != null && syncDialog.isShowing()) {
            return;
        }

        // Negative button takes server data and positive button sends local data; both clear
        // syncDialog so a later call builds a fresh dialog.
        syncDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.call_forwarding_need_sync_dialog_title)
                .setMessage(R.string.call_forwarding_need_sync_dialog_message)
                .setNegativeButton(R.string.call_forwarding_sync_source_server, (di, i) -> onUseServerData(di, i))
                .setPositiveButton(R.string.call_forwarding_sync_source_local_data, (di, i) -> onUseLocalData(di, i))
                .create();

        syncDialog.show();
    }

    /**
     * Builds exactly four items, one per category, in the fixed row order. Each category
     * contributes either its first rule whose isAlwaysForward() is true or an empty placeholder
     * rule.
     */
    private void loadConditions() {


        ArrayList<ForwardingRule> items = new ArrayList<>();

        if (!repository.getAlwaysForwardings().isEmpty()) {
            ArrayList<ForwardingRule> alwaysForwardings = repository.getAlwaysForwardings();
            // Stops at the first matching rule; the placeholder is added only after the last index
            // fails. For [false, true], index 1 is added. For [false, false], the check at index 1
            // adds a new ForwardingRule.
            for (int i = 0; i < alwaysForwardings.size(); i++) {
                if (alwaysForwardings.get(i).isAlwaysForward()) {
                    items.add(alwaysForwardings.get(i));
                    break;
                } else if (i == alwaysForwardings.size() - 1) {
                    items.add(new ForwardingRule());
                }
            }
        } else {
            // An empty category still needs a placeholder so that later categories keep their
            // positions.
            items.add(new ForwardingRule());
        }
        if (!repository.getUnansweredForwardings().isEmpty()) {
            ArrayList<ForwardingRule> unansweredForwardings = repository.getUnansweredForwardings();
            for (int i = 0; i < unansweredForwardings.size(); i++) {
                if (unansweredForwardings.get(i).isAlwaysForward()) {
                    items.add(unansweredForwardings.get(i));
                    break;
                } else if (i == unansweredForwardings.size() - 1) {
                    items.add(new ForwardingRule());
                }
            }
        } else {
            items.add(new ForwardingRule());
        }
        if (!repository.getUnreachableForwardings().isEmpty()) {
            ArrayList<ForwardingRule> unavailableForwardings = repository.getUnreachableForwardings();
            for (int i = 0; i < unavailableForwardings.size(); i++) {
                if (unavailableForwardings.get(i).isAlwaysForward()) {
                    items.add(unavailableForwardings.get(i));
                    break;
                } else if (i == unavailableForwardings.size() - 1) {
                    items.add(new ForwardingRule());
                }
            }
        } else {
            items.add(new ForwardingRule());
        }
        if (!repository.getBusyForwardings().isEmpty()) {
            ArrayList<ForwardingRule> busyForwardings = repository.getBusyForwardings();
            for (int i = 0; i < busyForwardings.size(); i++) {
                if (busyForwardings.get(i).isAlwaysForward()) {
                    items.add(busyForwardings.get(i));
                    break;
                } else if (i == busyForwardings.size() - 1) {
                    items.add(new ForwardingRule());
                }
            }
        } else {
            items.add(new ForwardingRule());
        }

        // A new adapter replaces the placeholder one set in onCreate, and the list then shows
        // descriptions.
        ConditionAdapter adapter = new ConditionAdapter(getApplicationContext(),
                R.layout.call_forwarding_conditions_list_item,
                items);

        conditionList.setAdapter(adapter);
    }

    private void onSyncSuccess() {
        loadConditions();
        Toast.makeText(context, R.string.call_forwarding_sync_success, Toast.LENGTH_LONG).show();
    }

    /**
     * A failed fetch or sync closes the screen instead of showing stale or partial conditions.
     */
    private void onSyncFailure() {
        Toast.makeText(context, R.string.call_forwarding_sync_error, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Setting a listener makes the progress layout clickable, so taps on it are consumed and do
     * not reach the views beneath it.
     */
    private static void onProgressClick(View view) {
        // Ignore
    }

    private void onConditionClick(AdapterView<?> parent, View view, int position, long id) {

        // The position alone tells the next screen which condition to edit, so it relies on the
        // fixed row order.
        Intent intent = new Intent(context, CallForwardingListActivity.class);
        intent.putExtra(POSITION_EXTRA_KEY, position);
        startActivity(intent);
    }

    private void onUseServerData(DialogInterface di, int i) {
        repository.startFetch(progressLayout, syncListener);
        syncDialog = null;
    }

    private void onUseLocalData(DialogInterface di, int i) {
        repository.startSync(progressLayout, syncListener);
        syncDialog = null;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            runOnUiThread(() -> onSyncSuccess());
        } else {
            runOnUiThread(() -> onSyncFailure());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_forwarding_conditions_layout);
        new ToolbarController().setupToolbar(this, (Toolbar) findViewById(R.id.toolbar));
        conditionList = findViewById(R.id.callForwardingConditionList);

        progressLayout = findViewById(R.id.callForwardingConditionListProgressLayout);
        // Half transparency lets the list stay visible behind the progress layer.
        progressLayout.setAlpha(0.5f);
        progressLayout.setOnClickListener(view -> onProgressClick(view));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts with a null item list; getCount still reports four rows, so the titles show while
        // getView skips descriptions until loadConditions supplies real items.
        ConditionAdapter adapter = new ConditionAdapter(this,
                R.layout.call_forwarding_conditions_list_item,
                null);
        conditionList.setAdapter(adapter);
        conditionList.setOnItemClickListener((parent, view, position, id) -> onConditionClick(parent, view, position, id));

        if (repository.hasUnsyncedForwardings()) {
            showSyncDialog();
        } else {
            // With nothing local to reconcile, fresh data is fetched from the server and
            // onSyncSuccess reloads the list.
            repository.startFetch(progressLayout, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Re-checks on every return, because the edit screen may have left unsynced changes. In
        // the other case the list is rebuilt from the manager without a new fetch.
        if (repository.hasUnsyncedForwardings()) {
            showSyncDialog();
        } else {
            loadConditions();
        }
        super.onResume();
    }

    /**
     * Raw ArrayAdapter that keeps its own reference to the list so getItem can cast entries to
     * ForwardingRule.
     */
    private class ConditionAdapter extends ArrayAdapter {
        ArrayList items;

        ConditionAdapter(@NonNull Context context, int resource, ArrayList items) {
            super(context, resource, items);
            this.items = items;
        }

        @Override
        public ForwardingRule getItem(int position) {
            return (ForwardingRule) items.get(position);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // Inflates a new row on every call instead of reusing convertView.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.call_forwarding_conditions_list_item, parent, false);

            TextView title = view.findViewById(R.id.call_forwarding_condition_element_title);
            TextView description = view.findViewById(R.id.call_forwarding_condition_element_description);

                // The title depends only on the position, so it is set even when no item data
                // exists.
                switch (position) {
                    case 0:
                        title.setText(R.string.call_forwarding_condition_always);
                        break;
                    case 1:
                        title.setText(R.string.call_forwarding_condition_unanswered);
                        break;
                    case 2:
                        title.setText(R.string.call_forwarding_condition_unreachable);
                        break;
                    case 3:
                        title.setText(R.string.call_forwarding_condition_busy);
                        break;
                    default:
                        title.setText(R.string.call_forwarding_condition_always);
                        break;
                }

            // A description is shown only when items exist and the rule has both a number pattern
            // and a description; placeholder rules usually fall through and leave it blank.
            if (items != null && getItem(position).getNumberPattern() != null && getItem(position).getDescription() != null) {

                // Prefers the contact name for the forwarding number and falls back to the rule's
                // display number.
                String stringNumber = CallUtils.lookupContactName(getItem(position).getNumberPattern(), getContentResolver());
                if (stringNumber == null) {
                    stringNumber = getItem(position).getDisplayNumber(CallForwardingConditionsActivity.this);
                }

                // Voice-mail forwarding formats with the number alone; other types also show the
                // description, which is itself replaced by a contact name when one matches.
                if (getItem(position).getForwardType() == ForwardingRule.ForwardType.VOICE_MAIL_CALL_FORWARDING) {
                    description.setText(String.format(getString(R.string.call_forwarding_short_description_format_voice_mail), stringNumber));
                } else {
                    String stringDescription = CallUtils.lookupContactName(getItem(position).getDescription(), getContentResolver());
                    if (stringDescription == null) {
                        stringDescription = getItem(position).getDescription();
                    }
                    description.setText(String.format(getString(R.string.call_forwarding_short_description_format), stringNumber, stringDescription));
                }
            }

            return view;
        }

        @Override
        public int getCount() {
            // Fixed at four to match the categories, whatever the backing list holds, including
            // null.
            return 4;
        }
    }
}
