/*
 * Shows the contact's call and chat history as a list: it loads call groups from the call log
 * repository, turns them into rows, and lets the user call, open a chat, start a new chat, or
 * select rows and delete them. Every reload goes through refreshIfAttached. It cancels any running
 * loader and starts a new one whose ItemsBuilder builds rows and hands them to the adapter on the
 * UI thread. onResume, a tab becoming visible, the repository listener, the IM content observer
 * and a finished delete all trigger reloads. Reloads are skipped while selection mode is on.
 * historyAdapter is shared by almost every method and must be built by setupRecyclerView before
 * menus, selection or reloads are used.
 */
package app.contactdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.call2.CallGroup;
import app.calls.CallLogRepository;
import app.imageloader.CallUtils;
import app.imageloader.Logger2;
import app.model.ContactOperations;
import app.model.RtuAccount;
import app.styleable.Completion;
import app.imageloader.ViewUtils;

import chat.InsetDividerDecoration;

import events.EventBus;

import historyitems.AggregatedHistoryItem;
import historyitems.CallHistoryItem;
import historyitems.ChatHistoryItem;
import historyitems.HistoryItemViewModel;

import historylist.HistoryAdapter;
import historylist.HistoryItemListener;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import org.bralelix.rtu.im.db.EventDatabase;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.CallManager;
import ru.bralelix.rtuclient.ui.ChatActivity;
import ru.bralelix.rtuclient.ui.ContactPickerActivity;
import ru.bralelix.rtuclient.ui.PhoneActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

public final class HistoryFragment extends Fragment {
    /**
     * The four services and the main-thread handler are fetched or created once in the constructor
     * and never replaced.
     */
    private final CallLogRepository callLogRepository;
    private final CallManager callService;
    private final app.account2.RtuAccountManager rtuAccountGateway;
    private final EventBus eventBus;
    /**
     * Used only to post the delayed mark-seen step from onItemShown.
     */
    private final Handler mainHandler;
    /**
     * Set as the repository change listener in onResume and removed in onDestroy and onPause. It
     * posts to the UI thread before reloading because the reload touches the adapter.
     */
    private final Completion refreshRunnable;
    /**
     * Registered in the constructor because AndroidX requires registerForActivityResult to be
     * called while the fragment is being initialised, before it is created.
     */
    private ActivityResultLauncher contactPickerLauncher;
    /**
     * Built in onCreate; its register and unregister calls are paired across onResume and onPause.
     */
    private HistoryContentObserver contentObserver;
    /**
     * Created in setupRecyclerView. cancelSelectionIfActive is the only method here that checks it
     * for null, so the others assume the view setup has already run.
     */
    private HistoryAdapter historyAdapter;

    /**
     * These views are bound in onCreateView and are not nulled afterwards.
     */
    private ProgressBar progressBar;
    private RecyclerView rvHistory;
    private LinearLayout layoutEditBar;
    private Button buttonCancelSelection;
    private Button buttonSelectAllItems;
    /**
     * Holds the handle of the load started by loadHistory. It is cancelled before every new load,
     * on entering selection mode and in onDestroy.
     */
    private CallLogRepository.MessagesLoader pendingDelete;

    /**
     * Passed to every row built by ItemsBuilder, so one listener handles clicks from chat,
     * aggregated and call rows alike.
     */
    private final HistoryItemListener itemListener = new HistoryItemListener() {
        @Override
        public void onItemLongClick(HistoryItemViewModel viewModel) {
            // No action for this event.
        }

        @Override
        public void onVideoCallClick(HistoryItemViewModel viewModel) {
            placeCall(viewModel, true);
        }

        @Override
        public void onItemClick(HistoryItemViewModel viewModel) {
            // While rows are being selected, a tap must not leave the screen, so the chat is
            // opened only outside selection mode.
            if (historyAdapter.isSelectionMode()) {
                return;
            }
            CallGroup group = viewModel.getCallGroup();
            Intent intent = new Intent(requireContext(), ChatActivity.class);
            intent.putExtra("EXTRA_PHONE", group.getDisplayText());
            String label = group.getLabel();
            // A group without a label still sends a non-null EXTRA_NAME, here the empty string.
            if (label == null) {
                label = "";
            }
            intent.putExtra("EXTRA_NAME", label);
            Uri photoUri = group.getPhotoUri();
            if (photoUri != null) {
                intent.putExtra("EXTRA_PHOTO_THUMBNAIL", photoUri.toString());
            }
            // EXTRA_KEY carries getNumber(), while EXTRA_PHONE above carries getDisplayText().
            intent.putExtra("EXTRA_KEY", group.getNumber());
            startActivity(intent);
        }

        @Override
        public void onItemShown(HistoryItemViewModel viewModel) {
            final CallGroup itemData = viewModel.getCallGroup();
            // Only aggregated groups are marked seen, and only while the tab is shown. The
            // one-second delay keeps the row on screen before its calls are marked and the adapter
            // refreshed.
            if (itemData.isAggregated() && getUserVisibleHint()) {
                // itemData is captured when the row is shown. If the row scrolls away within the
                // second, its calls are still marked seen.
                mainHandler.postDelayed(() -> {
                    callLogRepository.markNewCallsViewed(
                            itemData.getCalls(),
                            new AdapterRefreshCallback(HistoryFragment.this)
                    );
                }, 1000L);
            }
        }

        @Override
        public void onCallClick(HistoryItemViewModel viewModel) {
            placeCall(viewModel, false);
        }
    };

    /**
     * Field initialisers such as itemListener run before this body, so the listener exists before
     * any row can be built.
     */
    public HistoryFragment() {
        this.callLogRepository = App.Companion.getDiContainer().getCallLogRepository();
        this.callService = App.Companion.getDiContainer().getCallManager();
        this.eventBus = App.Companion.getDiContainer().getEventBus();
        this.rtuAccountGateway = App.Companion.getDiContainer().getRtuAccountManager();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Routed through scheduleRefresh so the reload runs on the UI thread. It is dropped when
        // the fragment has no activity.
        this.refreshRunnable = () -> scheduleRefresh(HistoryFragment.this);
        ActivityResultLauncher launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> handleContactPickResult(HistoryFragment.this, result)
        );
        this.contactPickerLauncher = launcher;
    }

    /**
     * AdapterRefreshCallback is a separate class in this package and cannot read the private
     * fields, so it reaches them through these two accessors.
     */
    public static final CallManager getCallService(HistoryFragment fragment) {
        return fragment.callService;
    }

    public static final HistoryAdapter getHistoryAdapter(HistoryFragment fragment) {
        return fragment.historyAdapter;
    }

    /**
     * This callback runs after onViewCreated. The adapter built here is therefore the one left in
     * historyAdapter and attached to rvHistory.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        setupRecyclerView();
    }

    /**
     * The observer's handler uses the main looper, so onChange is delivered on the UI thread. It
     * is registered in onResume and unregistered in onPause.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentObserver = new HistoryContentObserver(
                new Handler(Looper.getMainLooper()),
                rtuAccountGateway,
                HistoryFragment.this
        );
        // The same event is raised again on every onResume.
        Logger2.debug("RAISE_EVENT", "HistoryFragment -> EVENT_IM_CLEAR_ALL");
        eventBus.sendEvent(2004);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Visibility of the inflated items is decided later in onPrepareOptionsMenu.
        menuInflater.inflate(R.menu.menu_history, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        View recycler = view.findViewById(R.id.rvHistory);
        rvHistory = (RecyclerView) recycler;
        View progress = view.findViewById(R.id.progressBar);
        progressBar = (ProgressBar) progress;
        View editBar = view.findViewById(R.id.layoutEditBar);
        layoutEditBar = (LinearLayout) editBar;
        View cancel = view.findViewById(R.id.btnCancelSelection);
        buttonCancelSelection = (Button) cancel;
        View selectAll = view.findViewById(R.id.btnSelectAllItems);
        buttonSelectAllItems = (Button) selectAll;
        // The edit bar starts hidden to match the adapter's initial non-selection state.
        // enterSelectionMode and cancelSelection toggle it afterwards.
        ViewUtils.hide(layoutEditBar);
        // Both buttons act through static helpers that take the fragment explicitly.
        buttonCancelSelection.setOnClickListener(v -> onCancelSelectionClick(HistoryFragment.this, v));
        buttonSelectAllItems.setOnClickListener(v -> onSelectAllClick(HistoryFragment.this, v));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops repository changes from calling refreshRunnable after the
        // fragment is gone.
        callLogRepository.registerListener(null);
        cancelPendingDelete();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_cancel_log:
                cancelSelection();
                break;
            case R.id.item_new_chat:
                openNewChat();
                break;
            case R.id.item_remove_log: {
                // The selection is captured before cancelSelection switches the adapter out of
                // selection mode. Only then are the captured rows deleted.
                List selectedItems = historyAdapter.getSelectedItems();
                cancelSelection();
                deleteSelectedItems(selectedItems);
                break;
            }
            case R.id.item_select_log:
                enterSelectionMode();
                break;
        }
        // The super result is returned even for the handled items, so the method does not report
        // consumption of its own choices.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = requireContext();
        // Unregistering here and clearing the repository listener means changes made while paused
        // cause no reload. The next onResume reloads instead.
        HistoryContentObserver observer = contentObserver;
        EventDatabase.unregisterObserver(context, observer);
        callLogRepository.registerListener(null);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Visibility rules, for example: outside selection mode with three rows, select and new
        // chat are shown, and remove and cancel are hidden. In selection mode with nothing
        // selected, only cancel is shown. Selecting a row also shows remove.
        MenuItem removeItem = menu.findItem(R.id.item_remove_log);
        HistoryAdapter adapter = historyAdapter;
        boolean selectedMode = adapter.isSelectionMode();
        boolean removeVisible = false;
        if (selectedMode) {
            HistoryAdapter adapter2 = historyAdapter;
            selectedMode = !adapter2.isSelectionEmpty();
        }
        removeItem.setVisible(selectedMode);
        MenuItem selectItem = menu.findItem(R.id.item_select_log);
        HistoryAdapter adapter3 = historyAdapter;
        boolean selectVisible = false;
        // Select is offered only when there is at least one row to select.
        if (!adapter3.isSelectionMode() && !historyAdapter.getItems().isEmpty()) {
            selectVisible = true;
        }
        selectItem.setVisible(selectVisible);
        MenuItem cancelItem = menu.findItem(R.id.item_cancel_log);
        HistoryAdapter adapter4 = historyAdapter;
        removeVisible = adapter4.isSelectionMode();
        cancelItem.setVisible(removeVisible);
        MenuItem newChatItem = menu.findItem(R.id.item_new_chat);
        HistoryAdapter adapter5 = historyAdapter;
        newChatItem.setVisible(!adapter5.isSelectionMode());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when already resumed, because before that onResume performs the same
        // cancel-and-reload. Each time the tab is shown, any selection is dropped.
        if (isVisibleToUser && isResumed()) {
            cancelSelection();
            refreshIfAttached();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancelling selection first lets the reload run, since refreshIfAttached does nothing in
        // selection mode. The observer and repository listener added here are removed again in
        // onPause.
        cancelSelection();
        refreshIfAttached();
        Context context = requireContext();
        HistoryContentObserver observer = contentObserver;
        EventDatabase.registerObserver(context, true, observer);
        Logger2.debug("RAISE_EVENT", "HistoryFragment -> EVENT_IM_CLEAR_ALL");
        eventBus.sendEvent(2004);
        callLogRepository.registerListener(refreshRunnable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setupRecyclerView();
    }

    /**
     * Returns true only when it actually left selection mode. It returns false when there was
     * nothing to cancel or the adapter is not built yet.
     */
    public final boolean cancelSelectionIfActive() {
        if (historyAdapter != null && historyAdapter.isSelectionMode()) {
            cancelSelection();
            return true;
        }
        return false;
    }

    private void loadHistory() {
        // The returned handle is kept so the next reload, selection mode or onDestroy can cancel
        // this load. ItemsBuilder receives its list and unread flag.
        pendingDelete = callLogRepository.createLoader(new ItemsBuilder(), null);
    }

    private void placeCall(HistoryItemViewModel viewModel, boolean videoCall) {
        // The display text is what gets dialled. A group without one shows a toast instead of
        // starting a call.
        String number = viewModel.getCallGroup().getDisplayText();
        if (number != null) {
            callService.startOutgoingCall(number, true, videoCall);
        } else {
            Logger2.error("HistoryFragment error: cannot find contact number to place call");
            CallUtils.showToast(requireContext(), R.string.cannot_send_new_call);
        }
    }

    private static final void onCancelSelectionClick(HistoryFragment fragment, View view) {
        fragment.cancelSelection();
    }

    private static final void onSelectAllClick(HistoryFragment fragment, View view) {
        // Acts as a toggle. When every row is already selected, pressing it clears the selection;
        // otherwise it selects all rows.
        fragment.historyAdapter.setAllSelected(!fragment.historyAdapter.isAllSelected());
    }

    private static final void scheduleRefresh(HistoryFragment fragment) {
        Activity activity = fragment.getActivity();
        // getActivity() is null once the fragment is detached, and then repository callbacks
        // arriving later do nothing.
        if (activity != null) {
            activity.runOnUiThread(() -> refreshFromUi(fragment));
        }
    }

    private static final void refreshFromUi(HistoryFragment fragment) {
        fragment.refreshIfAttached();
    }

    private void cancelPendingDelete() {
        // A handle is cancelled and cleared only while its load is still running. A finished
        // handle stays stored until the next call finds it not loading.
        if (pendingDelete != null && pendingDelete.getLoading()) {
            if (pendingDelete != null) {
                pendingDelete.cancel();
            }
            pendingDelete = null;
        }
    }

    private final void setupRecyclerView() {
        Context adapterContext = requireContext();

        // Each call creates a fresh adapter, so items and selection held by a previous one are
        // discarded until the next load.
        historyAdapter = new HistoryAdapter(adapterContext);

        Context context = requireContext();
        // The divider is inset at the start by a dimension resource, converted from float to whole
        // pixels.
        int startMargin = (int) getResources().getDimension(R.dimen.recycler_divider_start_margin);
        InsetDividerDecoration divider = new InsetDividerDecoration(context, startMargin, 0);

        rvHistory.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(
                requireContext(),
                androidx.recyclerview.widget.LinearLayoutManager.VERTICAL,
                false
        ));
        rvHistory.addItemDecoration(divider);
        rvHistory.setAdapter(historyAdapter);
    }

    private void deleteSelectedItems(List selectedItems) {
        // The progress bar stays visible until DeleteCompletion hides it. An empty list still
        // shows it and still calls removeCallLogs; onPrepareOptionsMenu hides the remove item while
        // nothing is selected.
        ViewUtils.show(progressBar);
        // The capacity equals the selection size, because the argument is a collection; 10 is used
        // only for a plain iterable.
        ArrayList removeNumbers = new ArrayList(
                CollectionsKt.collectionSizeOrDefault(selectedItems, 10)
        );
        for (HistoryItemViewModel selectedItem : (List<HistoryItemViewModel>) selectedItems) {
            // Each selected number's draft is deleted first. Otherwise a group with no calls but a
            // leftover draft would reappear as a chat row on the reload.
            callLogRepository.deleteDraft(selectedItem.getCallGroup().getDisplayText());
            removeNumbers.add(selectedItem.getCallGroup());
        }
        // DeleteCompletion later hides the progress bar and reloads the list from the UI thread.
        callLogRepository.removeCallLogs(removeNumbers, new DeleteCompletion()::invoke);
    }

    /**
     * It does not reload by itself. Callers that need fresh rows call refreshIfAttached
     * afterwards, which only works once selection mode is off.
     */
    private void cancelSelection() {
        ViewUtils.hide(layoutEditBar);
        historyAdapter.setSelectionMode(false);
        historyAdapter.setActionsEnabled(true);
    }

    private void enterSelectionMode() {
        // A load still running could call setItems while rows are being picked, so it is cancelled
        // first. refreshIfAttached then stays blocked until selection ends.
        cancelPendingDelete();
        ViewUtils.show(layoutEditBar);
        historyAdapter.setSelectionMode(true);
        historyAdapter.setActionsEnabled(false);
    }

    private void openNewChat() {
        Intent contactPickerIntent = new Intent(requireContext(), ContactPickerActivity.class);
        contactPickerLauncher.launch(contactPickerIntent);
    }

    private static final void handleContactPickResult(HistoryFragment fragment, ActivityResult result) {
        // Any other result, such as the picker being closed, leaves the screen as it is.
        if (result.getResultCode() == Activity.RESULT_OK) {
            String number = null;
            Intent data = result.getData();
            if (data != null) {
                number = data.getStringExtra("CONTACT_NUMBER_EXTRA");
            }
            // Name, photo and lookup key are all looked up from the picked number. The number is
            // null when the result carried no data.
            String name = ContactOperations.findDisplayName(
                    fragment.requireContext(),
                    number
            );
            Uri photo = ContactOperations.findPhotoUri(
                    fragment.requireContext(),
                    number
            );
            String lookupKey = ContactOperations.findLookupKey(
                    fragment.requireContext(),
                    number
            );
            Intent intent = new Intent(fragment.requireContext(), ChatActivity.class);
            intent.putExtra("EXTRA_NAME", name);
            intent.putExtra("EXTRA_PHONE", number);
            intent.putExtra("EXTRA_NAME", name);
            intent.putExtra("EXTRA_KEY", lookupKey);
            if (photo != null) {
                intent.putExtra("EXTRA_PHOTO_THUMBNAIL", photo.toString());
            }
            fragment.startActivity(intent);
        }
    }

    private void refreshIfAttached() {
        // isAdded guards against reloads from callbacks that arrive after detachment. The
        // selection check keeps rows stable while the user is selecting.
        if (isAdded() && !historyAdapter.isSelectionMode()) {
            cancelPendingDelete();
            loadHistory();
        }
    }

    /**
     * The loader calls invoke with the list of CallGroup and a Boolean flag for unread missed
     * calls, and this class turns them into adapter rows.
     */
    private final class ItemsBuilder extends Lambda<Unit> implements Function2<Object, Object, Unit> {
        ItemsBuilder() {
            super(2);
        }

        public final void buildItems(List list, final boolean unreadMissedCalls) {
            final ArrayList adapterItems = new ArrayList();
            for (Object callGroup : list) {
                String normalizedNumber = ((CallGroup) callGroup).getDisplayText();
                String lastMessage = callLogRepository.getDraft(normalizedNumber);
                // Example: a group with 0 calls and the draft "hi" becomes a chat row. With 0
                // calls and an empty draft it falls through to the aggregated or plain call row.
                // getDraft must return non-null, since length() is called on it.
                if (((CallGroup) callGroup).getCallCount() == 0 && lastMessage.length() > 0) {
                    adapterItems.add(
                            new ChatHistoryItem((CallGroup) callGroup, itemListener, lastMessage)
                    );
                } else if (((CallGroup) callGroup).isAggregated()) {
                    adapterItems.add(new AggregatedHistoryItem((CallGroup) callGroup, itemListener));
                } else {
                    adapterItems.add(new CallHistoryItem((CallGroup) callGroup, itemListener));
                }
            }

            FragmentActivity fm = getActivity();
            // Rows reach the adapter only when hosted by PhoneActivity, because the unread
            // indicator lives there. Under any other host or after detachment, the built list is
            // dropped.
            final PhoneActivity phoneActivity = fm instanceof PhoneActivity ? (PhoneActivity) fm : null;
            if (phoneActivity != null) {
                phoneActivity.runOnUiThread(() -> updateAdapter(HistoryFragment.this, adapterItems, phoneActivity, unreadMissedCalls));
            }
        }

        private static final void updateAdapter(HistoryFragment fragment, ArrayList adapterItems, PhoneActivity phoneActivity, boolean unreadMissedCalls) {
            fragment.historyAdapter.setItems(adapterItems);
            // Invalidating the menu makes onPrepareOptionsMenu re-check visibility against the new
            // item count.
            phoneActivity.invalidateOptionsMenu();
            // The unread flag comes straight from the loader, not from the rows built here.
            phoneActivity.setUnreadIndicator(unreadMissedCalls);
        }

        @Override
        public Unit invoke(Object obj, Object obj2) {
            buildItems((List) obj, ((Boolean) obj2).booleanValue());
            return Unit.INSTANCE;
        }
    }

    /**
     * Passed to removeCallLogs and invoked when the removal finishes. It runs the UI work on the
     * main thread.
     */
    private final class DeleteCompletion extends Lambda<Unit> implements Function0<Unit> {
        DeleteCompletion() {
            super(0);
        }

        private static final void refreshUi(HistoryFragment fragment) {
            // Hiding the bar here closes the progress shown by deleteSelectedItems. If the
            // activity is gone by then, neither step runs.
            ViewUtils.hide(fragment.progressBar);
            fragment.refreshIfAttached();
        }

        public final void refresh() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> refreshUi(HistoryFragment.this));
            }
        }

        @Override
        public Unit invoke() {
            refresh();
            return Unit.INSTANCE;
        }
    }

    /**
     * Static, with the fragment passed in explicitly, so it can call refreshIfAttached without
     * being an inner class.
     */
    private static final class HistoryContentObserver extends ContentObserver {
        private final HistoryFragment historyFragment;
        private final app.account2.RtuAccountManager gateway;

        public HistoryContentObserver(Handler handler, app.account2.RtuAccountManager rtuAccountGateway, HistoryFragment historyFragment) {
            super(handler);
            this.gateway = rtuAccountGateway;
            this.historyFragment = historyFragment;
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true makes the observer also receive notifications that report themselves
            // as self changes.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The one-argument form delegates so that both forms take the same path.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Each change first loads the account. The list reloads only when that account has
            // instant messaging, and a load error is ignored, so nothing reloads then.
            gateway.loadAccount(new app.account2.RtuAccountManager.RtuAccountListener() {
                @Override
                public void onSuccess(RtuAccount rtuAccount) {
                    if (rtuAccount.hasInstantMessaging()) {
                        historyFragment.refreshIfAttached();
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
    }

}
