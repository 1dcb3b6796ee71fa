/*
 * Shows the forwarding rules for one condition code in a drag-and-drop list and lets the user
 * reorder, toggle, delete, add or edit them before they are pushed to the forwarding manager. Each
 * change made here (drop, toggle, delete, editor OK result) calls startEditMode, which opens an
 * action mode with OK and cancel items. Ending that mode normally saves through saveRules; the
 * cancel item reverts from the database, and the back-key dialog chooses between saving and
 * reverting. Saving assigns priorities on currentList, stores it for the condition and starts a
 * sync whose callback is moved to the UI thread. The adapter keeps its own list reference, which
 * setItems replaces, while currentList holds the list that saving stores.
 */
package ru.bralelix.rtuclient.ui;

import app.callforward.CallForwardingManager;
import app.callforward.ResultCallback;
import app.model.ForwardingRule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SwitchCompat;

import com.terlici.dragndroplist.DragNDropAdapter;
import com.terlici.dragndroplist.DragNDropListView;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;

import ui.ToolbarController;
import app.imageloader.CallUtils;
import app.imageloader.Logger2;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Objects;

public class CallForwardingListActivity extends AppCompatActivity implements ActionMode.Callback{
    /**
     * Set by startEditMode and cleared by revertChanges or a successful sync. onResume uses it to
     * bring the action mode back when edit mode is still on but no mode is showing.
     */
    private boolean isInEditMode = false;
    /**
     * Forwarding condition code shown here. It is read from the intent extra in onCreate and stays
     * 0 when the extra is absent; it selects both the manager's list and the title.
     */
    private int enabledType;
    private android.app.AlertDialog discardSettingsDialog;
    private RelativeLayout progressLayout;
    private final Context context = this;
    private RulesAdapter adapter;
    /**
     * True only while the action mode is actually showing. It is set in onCreateActionMode and cleared in
     * onDestroyActionMode, so it can be false while isInEditMode is still true.
     */
    private boolean isEditModeActive = false;
    /**
     * Recomputed on every key event in dispatchKeyEvent. It is true when back arrives while the
     * action mode shows; onDestroyActionMode skips saving while it is set and then clears it.
     */
    private boolean isSettingsDiscarded = false;
    /**
     * Set by the cancel item just before mode.finish, so onDestroyActionMode skips saving after
     * revertChanges has run. It is cleared there too.
     */
    private boolean startActionMode = false;
    /**
     * Rule opened by openEditor. On an OK result it is removed from the adapter before the list is
     * reloaded; it stays null when a new rule was added.
     */
    private ForwardingRule changedItem;
    /**
     * Row views cached in each row's tag, so getView looks them up once per inflated row.
     */
    private static class ViewHolder{
        TextView from;
        TextView to;
        TextView days;
        SwitchCompat enabled;
        View infoLayout;
    }
    /**
     * Receives the rule editor's result for both add and edit. Only RESULT_OK changes anything:
     * the list for this condition is reloaded from the manager and edit mode starts, so the change
     * is saved or reverted when the action mode ends.
     */
    ActivityResultLauncher<Intent> openRuleEditorLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {

                        if (changedItem != null) {
                            adapter.remove(changedItem);
                        }
                        changedItem = null;
                        adapter.setItems(callForwardingManager.getForwardingsByCode(enabledType));
                        adapter.notifyDataSetChanged();
                        startEditMode();

                    }
                }
            });

    /**
     * Hands sync completion to onSyncFinished, which posts it to the main thread, so the UI work
     * there runs on it whichever thread the manager reports on.
     */
    private final ResultCallback syncCallback = success -> CallForwardingListActivity.this.onSyncFinished(success);
    private final CallForwardingManager callForwardingManager = App.Companion.getDiContainer().getCallForwardingManager();
    /**
     * List that saveRules and onSaveConfirmed store. It starts as the manager's list for this
     * condition, removeRule edits it in place and onItemDrop points it at the adapter's list.
     */
    private ArrayList<ForwardingRule> currentList;

    /**
     * May be called repeatedly: the flag is always set, but a new action mode starts only when
     * none is showing, as tracked by isEditModeActive from onCreateActionMode.
     */
    public void startEditMode(){
        isInEditMode = true;
        if(!isEditModeActive) {
            Logger2.log("actionMode", "startActionMode");
            startSupportActionMode(this);

        }
    }
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu is inflated once in onCreateActionMode and never updated, so there is nothing
        // to refresh.
        return false;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Evaluated for every key event, not only back, so any other key clears it. A back event
        // that arrives while the dialog is already open falls through to super with this flag
        // true, so an action mode ended by it is not saved.
        isSettingsDiscarded = isEditModeActive && event.getKeyCode() == KeyEvent.KEYCODE_BACK;
        // Only one discard dialog at a time. Its buttons, or cancelling it, null the field again.
        // Returning true consumes back, so the activity stays open.
        if(isEditModeActive && event.getKeyCode() == KeyEvent.KEYCODE_BACK && discardSettingsDialog == null) {
            discardSettingsDialog = new android.app.AlertDialog.Builder(context)
                    .setTitle(R.string.call_forwarding_settings_changed_dialog_title)
                    .setMessage(R.string.call_forwarding_settings_changed_dialog_message)
                    .setPositiveButton(getString(android.R.string.ok), (dialog, which) ->{
                            onSaveConfirmed(dialog, which);
                        })
                    .setNegativeButton(getString(android.R.string.cancel), (dialog, which) ->  {
                            onDiscardConfirmed(dialog, which);
                        })
                    .setOnCancelListener(dialog -> discardSettingsDialog = null)
                            .create();
            discardSettingsDialog.show();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Logger2.log("actionMode", "onDestroyActionMode");
        isEditModeActive = false;
        // The OK item reaches this point with both flags false and so saves; back or the cancel
        // item skip the save. Both flags are reset so the next mode starts from false.
        if(!isSettingsDiscarded && !startActionMode) saveRules();
        isSettingsDiscarded = false;
        startActionMode = false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent() != null) {
            if(getIntent().hasExtra(CallForwardingConditionsActivity.POSITION_EXTRA_KEY)) {
                enabledType = getIntent().getIntExtra(CallForwardingConditionsActivity.POSITION_EXTRA_KEY, 0);
            }
        }

        setTitle(ForwardingRule.ForwardCondition.fromCode(enabledType).getLabel(this));
        changedItem = null;

        setContentView(R.layout.call_forwarding_list_layout);

        new ToolbarController().setupToolbar(this, findViewById(R.id.toolbar));

        DragNDropListView list = findViewById(R.id.drugNDropList);

        // The same list object is handed to the adapter, so drops and removals change currentList
        // until setItems installs another list.
        currentList = callForwardingManager.getForwardingsByCode(enabledType);

        adapter = new RulesAdapter(context, R.layout.call_forwarding_list_item, currentList);

        list.setDragNDropAdapter(adapter);

        // A drop on the list starts edit mode; the reordering itself happens in the adapter's
        // onItemDrop.
        DragNDropListView.OnItemDragNDropListener onItemDragNDropListener =
                new DragNDropListView.OnItemDragNDropListener() {
                    @Override
                    public void onItemDrag(DragNDropListView parent, View itemView, int position, long id) {
                    }

                    @Override
                    public void onItemDrop(DragNDropListView parent, View itemView, int startPosition, int endPosition, long id) {
                        startEditMode();
                    }
                };
        list.setOnItemDragNDropListener(onItemDragNDropListener);
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws NullPointerException when setupToolbar left no support action bar.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        progressLayout = findViewById(R.id.callForwardingsListProgressLayout);
        // Half-transparent overlay passed to startSync; its empty click listener swallows taps on
        // it.
        progressLayout.setAlpha(0.5f);
        progressLayout.setOnClickListener(CallForwardingListActivity::onProgressClick);
        findViewById(R.id.add_rule).setOnClickListener(this::onAddClick);
    }

    private void onAddClick(View v){
        openAddRule();
    }

    private void openAddRule(){
        Intent intent = new Intent(this, CallForwardingEditActivity.class);
        // The type extra gives the editor the condition; request code 101 here differs from the
        // 102 that openEditor sends along with an existing rule.
        intent.putExtra("CALL_FORWARDING_EDIT_ITEM_TYPE_EXTRA", enabledType);
        intent.putExtra("CALL_FORWARDING_REQUEST_CODE_EXTRA", 101);
        openRuleEditorLauncher.launch(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();

        // isEditModeActive is cleared whenever a mode ends while isInEditMode can stay true; this
        // brings the action mode back when the activity returns to the foreground in that state.
        if(isInEditMode && !isEditModeActive) {
            startEditMode();
        }
    }
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();
        // OK only finishes the mode, and onDestroyActionMode then saves. Cancel sets
        // startActionMode before finishing, so that save is skipped after revertChanges has
        // restored the stored rules.
        if (itemId == R.id.menu_ok) {
            mode.finish();
            return true;
        } else if (itemId == R.id.menu_cancel) {
            startActionMode = true;
            revertChanges();
            Logger2.log("actionMode", "finishActionMode");
            mode.finish();
            return true;
        } else {
            return false;
        }
    }
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.call_forwarding_list_context_menu, menu);
        // Marks the mode as showing; startEditMode and dispatchKeyEvent both rely on this flag.
        isEditModeActive = true;
        mode.setTitle(R.string.call_forwarding_settings_changed_dialog_message);
        return true;
    }
    private void revertChanges(){
        // Drops unsaved edits by reloading the manager from the database and calling
        // categorizeForwardings before this condition's list is read again.
        callForwardingManager.loadFromDatabase();
        callForwardingManager.categorizeForwardings(null);
        adapter.setItems(callForwardingManager.getForwardingsByCode(enabledType)) ;
        adapter.notifyDataSetChanged();
        isInEditMode = false;
    }
    private void saveRules() {
        // assignPriorities runs on currentList before the list is stored for the condition, and
        // the sync starts last, with the progress overlay.
        callForwardingManager.assignPriorities(currentList, false);
        callForwardingManager.setForwardings(ForwardingRule.ForwardCondition.fromCode(enabledType), currentList);
        callForwardingManager.startSync(progressLayout, syncCallback);
    }
    private void onSyncFinished(boolean success){
        CallForwardingListActivity.this.runOnUiThread(() -> {
            onSyncResult(success);
        });
    }

    private void onSyncResult(boolean success){
        // Success reloads the list from the manager and leaves edit mode; failure shows an error
        // toast and finishes the activity.
        if(success) {
            Toast.makeText(context, R.string.call_forwarding_sync_success, Toast.LENGTH_LONG).show();

            adapter.setItems(callForwardingManager.getForwardingsByCode(enabledType)) ;
            adapter.notifyDataSetChanged();
            isInEditMode = false;
        }else{
            Toast.makeText(context, R.string.call_forwarding_sync_error, Toast.LENGTH_LONG).show();
            finish();

        }
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which){
        // Cancel button of the back dialog: reverts to the stored rules and clears the dialog
        // field, so back can show the dialog again.
        revertChanges();
        discardSettingsDialog = null;
    }

    private void onSaveConfirmed(DialogInterface dialog, int which){

        // Runs the same three steps as saveRules directly, without finishing the action mode.
        callForwardingManager.assignPriorities(currentList, false);

        callForwardingManager.setForwardings(ForwardingRule.ForwardCondition.fromCode(enabledType), currentList);

        callForwardingManager.startSync(progressLayout, syncCallback);

        discardSettingsDialog = null;
    }

    // Swallows clicks so the list underneath can't be touched while syncing.
    private static void onProgressClick(View view){
    }

    /**
     * Array adapter that also supplies the drag handle and drop target ids the drag-and-drop list
     * needs. getCount follows the rules field, which setItems can replace, and each row is bound
     * in getView.
     */
    private class RulesAdapter extends ArrayAdapter<ForwardingRule> implements DragNDropAdapter {
        /**
         * True from drag start (onItemDrag) until the drop (onItemDrop). While it is set, rebinding rows skips
         * attaching toggle, click and long-click listeners.
         */
        private boolean isDrugged = false;
        /**
         * List the adapter counts and reorders; it starts as the list given to the constructor.
         */
        private ArrayList<ForwardingRule> rules;

        RulesAdapter(Context context, int resource, ArrayList<ForwardingRule> items) {
            super(context, resource, items);
            rules = items;
        }

        @Override
        public int getCount() {
            return rules.size();
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // The child views are inflated and cached only when no recycled row is offered; a
            // recycled row already carries its ViewHolder in its tag.
            if(rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.call_forwarding_list_item, parent, false);

                ViewHolder holder = new ViewHolder();

                holder.from = rowView.findViewById(R.id.callForwardingCallFromNumberTextView);
                holder.to = rowView.findViewById(R.id.callForwardingCallToNumberTextView);
                holder.days = rowView.findViewById(R.id.callForwardingDaysTextView);
                holder.enabled = rowView.findViewById(R.id.callForwardingEnabledCheckBox);
                holder.infoLayout = rowView.findViewById(R.id.callForwardingInfoLayout);

                rowView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();
            ForwardingRule item = getItem(position);

            if (item != null) {

                // Disabled rules without a time restriction show the every-day text; every other
                // rule shows its time description.
                if (!item.isEnabled() && !item.isTimeRestricted()) {
                    holder.days.setVisibility(View.VISIBLE);
                    holder.days.setText(R.string.call_forwarding_every_day);
                } else {
                    holder.days.setVisibility(View.VISIBLE);
                    holder.days.setText(item.describeWithTime(context));
                }
            }
            if (!isDrugged){
                if(item != null) {
                    // The listener is removed before setChecked, because setChecked on a recycled
                    // row would otherwise fire the previous row's listener and write that state.
                    holder.enabled.setOnCheckedChangeListener(null);
                    Logger2.debug("actionMode: set {" + item.getGuid() + "} checked = " + item.isAlwaysForward());
                    holder.enabled.setChecked(item.isAlwaysForward());
                    holder.enabled.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        // Turning on a call-forwarding rule with an empty description is refused
                        // with a toast. The setChecked(false) that undoes it calls this listener
                        // again with false, which takes the other branch.
                        if (isChecked && getItem(position).getDescription().equals("") && getItem(position).getForwardType() == ForwardingRule.ForwardType.CALL_FORWARDING) {
                            Toast.makeText(context, R.string.call_forwarding_empty_forward_number_error, Toast.LENGTH_LONG).show();
                            buttonView.setChecked(false);
                        } else {
                            // Writes the new state into the manager's list for this condition by
                            // matching guid, then starts edit mode so the change is later saved or
                            // reverted.
                            ListIterator<ForwardingRule> listIterator = callForwardingManager.getForwardingsByCode(enabledType).listIterator();
                            while (listIterator.hasNext()) {
                                ForwardingRule f = listIterator.next();

                                if (f.getGuid().equals(getItem(position).getGuid())) {
                                    f.setAlwaysForward(isChecked);
                                    listIterator.set(f);
                                }
                            }
                            startEditMode();
                        }
                    });
                }
            }

            // From field: the contact name for the number pattern if one is found, otherwise the
            // rule's display number; an empty pattern or a null item shows the no-element text.
            if(item != null && !item.getNumberPattern().equals("")) {
                String name = CallUtils.lookupContactName(item.getNumberPattern(), getContentResolver());

                if(name == null) {
                    holder.from.setText(item.getDisplayNumber(CallForwardingListActivity.this));
                }
                else {
                    holder.from.setText(name);
                }
            }
            else {
                holder.from.setText(R.string.call_forwarding_no_element_for_condition);
            }

            // To field: voicemail rules show a fixed title; other rules resolve the description to
            // a contact name like the from field, falling back to the raw description.
            if(item != null && item.getForwardType() == ForwardingRule.ForwardType.VOICE_MAIL_CALL_FORWARDING) {
                holder.to.setText(R.string.call_forwarding_voicemail_type_title);
            }
            else if(item != null && !item.getDescription().equals("")){
                String name = CallUtils.lookupContactName(item.getDescription(), getContentResolver());

                if(name == null) {
                    holder.to.setText(item.getDescription());
                }
                else {
                    holder.to.setText(name);
                }
            }
            else {
                holder.to.setText(R.string.call_forwarding_no_element_for_condition);
            }


            // No listeners are attached during a drag. Any non-null rule opens on click, but rules
            // with isNotify set return before the long-click delete listener is added.
            if(!isDrugged) {
                holder.infoLayout.setOnClickListener(view -> openEditor(position, view));
                if(item == null || item.isNotify()) return rowView;

                holder.infoLayout.setOnLongClickListener(view -> onRuleLongClick(position, view));
            }


            return rowView;
        }
        /**
         * Passes the rule and condition with request code 102 and keeps the rule in changedItem,
         * so an OK result removes the old copy before the list is reloaded.
         */
        private void openEditor(int position, View clickedView){
                Intent intent = new Intent(getContext(), CallForwardingEditActivity.class);
                intent.putExtra("CALL_FORWARDING_EDIT_ITEM_EXTRA", getItem(position));
                intent.putExtra("CALL_FORWARDING_EDIT_ITEM_TYPE_EXTRA", enabledType);
                intent.putExtra("CALL_FORWARDING_REQUEST_CODE_EXTRA", 102);
                changedItem = getItem(position);
                openRuleEditorLauncher.launch(intent);
                notifyDataSetChanged();
        }
        /**
         * Returns true even during a drag, so the long press is always consumed.
         */
        private boolean onRuleLongClick(int position, View clickedView){

            if(!isDrugged)
                showDeleteDialog(position);
            return true;
        }
        private void showDeleteDialog(final int position){
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setItems(new String[]{getString(R.string.call_forwarding_delete_rule),
                    getString(android.R.string.cancel)}, (dialog1, which) -> {
                onDeleteChoice(position, dialog1, which);
            });
            AlertDialog deleteRuleDialog = dialog.create();

            deleteRuleDialog.show();
        }

        private void onDeleteChoice(int position, DialogInterface dialogInterface, int which){
            // The index follows the items array built in showDeleteDialog: 0 deletes, 1 cancels.
            if (which == 0) {
                removeRule(position);
                dialogInterface.dismiss();
            } else if (which == 1) {
                dialogInterface.dismiss();
            }
        }
        /**
         * Removes by position from currentList, makes it the adapter's list, then starts edit mode
         * so the deletion is saved or reverted.
         */
        private void removeRule(int position){
            currentList.remove(position);

            adapter.setItems(currentList);
            notifyDataSetChanged();

            startEditMode();
        }

        ArrayList<ForwardingRule> getItems() {
            return rules;
        }
        void setItems(ArrayList<ForwardingRule> items){
            this.rules = items;
        }


        @Override
        public void onItemDrop(DragNDropListView parent, View itemView, int startPosition, int endPosition, long id) {
            isDrugged = false;
            // Moves the dragged rule: for rules [A, B, C] and a drop from 0 to 2, removing A gives
            // [B, C] and inserting at 2 gives [B, C, A]. currentList is then pointed at this list
            // so saving uses the new order.
            ForwardingRule item = getItem(startPosition);
            rules.remove(startPosition);
            rules.add(endPosition, item);
            currentList = adapter.getItems();
            notifyDataSetChanged();
        }

        private int mDragHandleId;
        private int mDropDownViewId;
        private int mDropUpViewId;
        {
            // Layout ids returned by the getDragHandler, getDropDownViewId and getDropUpViewId overrides
            // below.
            mDragHandleId = R.id.dragHandler;
            mDropDownViewId = R.id.dropTargetDownView;
            mDropUpViewId = R.id.dropTargetUpView;
        }

        @Override
        public int getDragHandler() {
            return mDragHandleId;
        }
        @Override
        public int getDropDownViewId() {
            return mDropDownViewId;
        }

        @Override
        public int getDropUpViewId() {
            return mDropUpViewId;
        }

        @Override
        public void onItemDrag(DragNDropListView parent, View itemView, int position, long id) {
            isDrugged = true;
        }
    }


}
