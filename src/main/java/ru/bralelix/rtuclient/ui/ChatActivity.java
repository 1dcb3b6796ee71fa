/*
 * Shows one contact's conversation. Message events read from EventDatabase through loader 0 are
 * combined in MessageAdapter with the contact's call-log sessions. The screen also sends text and
 * images, shows presence and typing, and runs a multi-select edit mode for copy, forward, resend
 * and delete. The contact's numbers come from loader 1 or from the single intent number, and
 * showPhoneNumbers turns them into the phoneList and phoneNumbers lists that queries, filters and
 * sends use. onContactsLoaded then selects a number, refreshes calls and starts loader 0, whose
 * results arrive in onCursorLoaded; asynchronous callbacks check isResumed.
 */
package ru.bralelix.rtuclient.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.NavUtils;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.account2.ImLoginResolver;
import app.account2.RtuAccountManager;
import events.EventBus;
import app.call2.CallGroup;
import app.calls.CallLogRepository;
import app.contactdetail.BaseActivity;
import app.db.CallsDeletedListener;
import app.imageloader.CallUtils;
import app.imageloader.Logger2;
import app.imageloader.ViewUtils;
import app.model.ContactOperations;
import app.model.RtuAccount;
import app.sip2.CallDirection;
import app.sip2.Session;
import app.styleable.Completion;
import ui.ToolbarController;
import chat.MessageAdapter;
import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.db.EventDatabase;
import org.bralelix.rtu.im.messaging.MessagingServiceClient;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.CallManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Range lint is suppressed because columns are read with getColumnIndex, whose possible -1 result
 * the lint check rejects as a column argument.
 */
@SuppressLint("Range")
public class ChatActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Collaborators are taken from the application's DI container in the constructor, so they
     * exist before onCreate runs.
     */
    private final CallLogRepository callStore;
    private final ImLoginResolver imLoginResolver;
    private final CallManager callManager;
    private final EventBus eventBus;
    private final RtuAccountManager rtuAccountManager;
    /**
     * Launches the image chooser, and its callback turns the result into a file path and sends it.
     * It is registered in the constructor because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    final ActivityResultLauncher attachLauncher;
    private MessageAdapter messageAdapter;
    private EditText messageInput;
    private ImageButton sendButton;
    private ListView messagesList;
    /**
     * Panel listing the contact's numbers. Tapping an entry selects it when online and toggles the
     * panel either way.
     */
    private ListView numbersList;
    private ArrayAdapter numbersAdapter;
    /**
     * Number used for calls, drafts, SMS sends and the add-contact check. It comes from the intent
     * and is replaced by the phoneList entry whenever selectPhone runs.
     */
    private String phoneNumber;
    private String contactName;
    private String contactKey;
    /**
     * Chat address of the chosen number: the IM address when one was resolved, otherwise the phone
     * number itself. It decides between IM and SMS sends and whether presence is polled, and stays
     * null until selectPhone finds a matching phoneNumbers entry.
     */
    private String selectedPhone;
    /**
     * True when the loaded account has instant messaging. It chooses IM address resolution over
     * the plain number path and enables the message area.
     */
    private boolean isOnline;
    private MessagingServiceClient messenger;
    /**
     * File URI of the latest camera target, kept as a fallback path for when the picker result
     * carries no data URI.
     */
    private Uri cameraPhotoUri;
    private ClipboardManager clipboard;
    /**
     * uiHandler runs delayed retries and timers, while refreshHandler only runs the presence poll,
     * so clearing refreshHandler stops nothing else.
     */
    private Handler uiHandler;
    private Handler refreshHandler;
    /**
     * Display and dial numbers. When online it is index-aligned with phoneNumbers, one entry per
     * resolved number in arrival order, and belongsToChat matches call groups against it.
     */
    private final LinkedList phoneList;
    /**
     * Chat addresses, each an IM address or a phone number, used as remote_id values in the event
     * queries and for opening chats, loading history and matching typing notices.
     */
    private final LinkedList phoneNumbers;
    private View statusIndicator;
    private ContentObserver contentObserver;
    /**
     * Guards asynchronous callbacks: results, retries and pending sends are dropped while it is
     * false. onCreate sets it early on the single-number path so that the first showPhoneNumbers
     * call is not skipped.
     */
    private boolean isResumed;
    private TextView smsNoticeView;
    /**
     * True while the status line shows the typing notice, so presence updates store their label
     * without overwriting the notice.
     */
    private boolean isRemoteTyping;
    private ActionMode actionMode;
    /**
     * Row to return to when scrollToEndPending is set and a load brings no new messages. It is -1
     * until a row is touched or a message is sent.
     */
    private int lastPosition;
    private boolean scrollToEndPending;
    /**
     * Set from EXTRA_HISTORY. The first IM resolution result then loads history with the true flag
     * instead of opening chats, and clears this flag so that happens once.
     */
    private boolean isHistory;
    private SwipeRefreshLayout refreshLayout;
    private AlertDialog dialog;
    private TextView statusText;
    /**
     * Reported by the messenger's session listener while resumed and cleared in onPause; sendFile
     * waits until it is true.
     */
    private boolean isSessionReady;
    /**
     * True while the contact selector for forwarding is shown; back then closes the selector
     * instead of the screen.
     */
    private boolean isForwardMode;
    private View contactSelectContainer;
    /**
     * False while the user drags the list, and scrollToPosition then shows the new-messages notice
     * instead of moving.
     */
    private boolean autoScroll;
    /**
     * Presence text restored when the typing notice ends. It starts empty and is set to the
     * offline string in onCreate.
     */
    private String statusLabel;
    /**
     * Number picked in the forward selector; it is null until a pick is made.
     */
    private String pendingTransferPhone;

    public ChatActivity() {
        App.Companion companion = App.companion;
        this.callStore = companion.getDiContainer().getCallLogRepository();
        this.imLoginResolver = companion.getDiContainer().getImLoginResolver();
        this.callManager = companion.getDiContainer().getCallManager();
        this.eventBus = companion.getDiContainer().getEventBus();
        this.rtuAccountManager = companion.getDiContainer().getRtuAccountManager();
        this.phoneList = new LinkedList();
        this.phoneNumbers = new LinkedList();
        this.lastPosition = -1;
        this.scrollToEndPending = false;
        this.isHistory = false;
        this.isForwardMode = false;
        this.autoScroll = true;
        this.statusLabel = "";
        this.pendingTransferPhone = null;
        // Refreshes the merged list when the call store reports deleted calls.
        this.callListener = this::refreshMessages;
        this.attachLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                String path = null;

                // Only a successful result is handled. A data URI from a gallery pick is resolved
                // to a path through its _data column; without one, the camera target file is used.
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();

                    if (data != null && data.getData() != null) {
                        path = resolveFilePath(data.getData());
                    } else if (ChatActivity.this.cameraPhotoUri != null) {
                        path = ChatActivity.this.cameraPhotoUri.getPath();
                    }

                    // The file goes out only to an IM address, so with an SMS-only selection the
                    // picked image is not sent.
                    if (path != null) {
                        if (ChatActivity.this.imLoginResolver.isSipAddress(ChatActivity.this.selectedPhone)) {
                            ChatActivity.this.sendFile(new Contact(ChatActivity.this.selectedPhone), path);
                        }
                    }
                }
            }
        });
        // Runs when the call store reports a change while resumed: it rebuilds the call rows and
        // runs the unread scan.
        this.dataChangeListener = new Completion() {
            @Override
            public void onComplete() {
                ChatActivity.this.refreshMessages();
                ChatActivity.this.markMissedCallsRead();
            }
        };
    }

    /**
     * Splits the checked rows into call groups and message event ids, then asks for confirmation.
     * The action mode ends at once while the dialog stays open, and the lambda holds the collected
     * lists until the user confirms.
     */
    private void deleteCheckedMessages(ActionMode mode) {
        List ids = new ArrayList();
        List sessions = new ArrayList();
        SparseBooleanArray checked = messagesList.getCheckedItemPositions();

        for (int i = 0; i < messagesList.getCount(); i++) {
            if (checked.get(i)) {
                // Call rows hold call objects and all other rows hold cursors, so each type is
                // read differently. A checked call goes to the store in a group of its own, so
                // only that call is deleted.
                if (messageAdapter.getItemViewType(i) == MessageAdapter.MessageType.CALL.ordinal()) {
                    CallGroup group = new CallGroup();
                    group.addCall((Session) messageAdapter.getItem(i));
                    sessions.add(group);
                } else {
                    Cursor cursor = (Cursor) messageAdapter.getItem(i);
                    ids.add(cursor.getLong(cursor.getColumnIndex("event_id")));
                }
            }
        }

        showDeleteConfirmation((di, which) -> deleteItems(sessions, ids, di, which));
        mode.finish();
    }

    /**
     * Shows or hides the number panel; the contact image toggles it, and so does each number tap.
     */
    private void toggleNumbersPanel() {
        if (findViewById(R.id.numbers_container).getVisibility() == View.VISIBLE) {
            findViewById(R.id.numbers_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.numbers_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copy and forward need any selection. Resend also needs at least one checked unread message,
     * which the -1 scan of hasUnreadSelection finds.
     */
    private void setEditButtonsEnabled(boolean enabled) {
        findViewById(R.id.edit_resend_button).setEnabled(enabled && hasUnreadSelection(-1));
        findViewById(R.id.edit_copy_button).setEnabled(enabled);
        findViewById(R.id.edit_forward_button).setEnabled(enabled);
    }

    /**
     * Joins the checked rows into forward text without timestamps, using formatCallLine for calls
     * and formatMessageLine for messages, then opens the contact selector with it. An empty list
     * returns before the action mode is finished.
     */
    private void buildForwardText(ActionMode mode) {
        int count = messagesList.getCount();

        if (count == 0) {
            return;
        }

        StringBuilder buffer = new StringBuilder();
        SparseBooleanArray checked = messagesList.getCheckedItemPositions();

        for (int i = 0; i < count; i++) {
            if (checked.get(i)) {
                if (messageAdapter.getItem(i) != null) {
                    if (messageAdapter.getItemViewType(i) == MessageAdapter.MessageType.CALL.ordinal()) {
                        buffer.append(formatCallLine((Session) messageAdapter.getItem(i)));
                    } else {
                        buffer.append(formatMessageLine((Cursor) messageAdapter.getItem(i), false));
                    }

                    // A newline follows each appended row unless it is the last row of the list:
                    // with rows 1 and 2 of five checked, the text is row 1, a newline, row 2, a
                    // newline.
                    if (i < count - 1) {
                        buffer.append("\n");
                    }
                }
            }
        }

        showForwardSelector(buffer.toString());
        mode.finish();
    }

    /**
     * Online, the message area and swipe refresh are shown and enabled and presence polling
     * starts. Offline, the message container is hidden and swipe refresh is disabled but left
     * visible.
     */
    private void updateMessageVisibility() {
        if (isOnline) {
            View messages = findViewById(R.id.message_container);

            if (messages != null) {
                messages.setVisibility(View.VISIBLE);
            }

            View refresh = findViewById(R.id.swipe_refresh);

            if (refresh != null) {
                refresh.setVisibility(View.VISIBLE);
                refresh.setEnabled(true);
            }

            scheduleStatusPoll();
        } else {
            View messages = findViewById(R.id.message_container);

            if (messages != null) {
                messages.setVisibility(View.GONE);
            }

            View refresh = findViewById(R.id.swipe_refresh);

            if (refresh != null) {
                refresh.setEnabled(false);
            }
        }
    }

    /**
     * Builds the status line for an offline contact. A lastSeen in the future is clamped to now,
     * and 0 means no known time. Under one minute gives the just-now text; the same day gives a
     * relative span at minute resolution; the previous day of the same year gives yesterday with
     * the time; other days give day and month, with the year added when the years differ.
     */
    private String formatLastSeen(long now, long lastSeen) {
        if (lastSeen > now) {
            lastSeen = now;
        }

        if (lastSeen == 0L) {
            return getResources().getString(R.string.chat_message_activity_offline);
        }

        String prefix = getResources().getString(R.string.chat_message_activity_last_seen) + " ";
        // Whole minutes are truncated: 59 seconds ago gives 0 and so the just-now text, while 61
        // seconds gives 1.
        long deltaMinutes = TimeUnit.MILLISECONDS.toMinutes(now - lastSeen);

        if (deltaMinutes == 0L) {
            return prefix + getResources().getString(R.string.chat_message_activity_just_now);
        }

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);
        Calendar seenAt = Calendar.getInstance();
        seenAt.setTimeInMillis(lastSeen);
        String pattern;

        // Field 1 is Calendar.YEAR and field 6 is DAY_OF_YEAR. Because years are compared first, a
        // time on the last day of the previous year is shown as a full date with the year, not as
        // yesterday.
        if (seenAt.get(1) != current.get(1)) {
            pattern = String.format("dd MMMM yyyy '%s' HH:mm", getResources().getString(R.string.chat_message_activity_at));
        } else if (seenAt.get(6) == current.get(6)) {
            return prefix + DateUtils.getRelativeTimeSpanString(seenAt.getTimeInMillis(), current.getTimeInMillis(), 60000L).toString();
        } else if (seenAt.get(6) == current.get(6) - 1) {
            pattern = String.format("'%s' '%s' HH:mm", getResources().getString(R.string.chat_message_activity_yesterday),
                    getResources().getString(R.string.chat_message_activity_at));
        } else {
            pattern = String.format("dd MMMM '%s' HH:mm", getResources().getString(R.string.chat_message_activity_at));
        }

        return prefix + new SimpleDateFormat(pattern, Locale.getDefault()).format(seenAt.getTime());
    }

    /**
     * For each chat address, queries new, incoming, undeleted events whose remote_id differs from
     * that address. It then walks a copy of the call log, logs the first group that has calls from
     * another number, and logs each such event. No rows are changed, exceptions are printed, and
     * an opened cursor is released and closed.
     */
    private void markMissedCallsRead() {
        for (String address : (LinkedList<String>) this.phoneNumbers) {
            Cursor unread = null;

            try {
                unread = EventDatabase.query(this, new String[]{"event_id", "remote_id"}, "is_new=? AND remote_id!=? AND incoming=? AND deleted=?",
                        new String[]{"1", address, "1", "0"}, null);
                unread.moveToFirst();
                List sessions = new ArrayList(this.callStore.getCallLogs());
                Iterator iterator = sessions.iterator();

                while (true) {
                    if (iterator.hasNext()) {
                        CallGroup group = (CallGroup) iterator.next();

                        // Groups without calls, or from the chat's own phoneNumber, are skipped;
                        // after the first other group is logged, the loop does the event logging
                        // and stops.
                        if (group.getCallCount() <= 0 || group.getNumber().equals(this.phoneNumber)) {
                            continue;
                        }

                        Logger2.error("ChatMessageActivity.updateMessages: has missed call from " + group.getNumber());
                    }

                    if (unread.getCount() != 0) {
                        Logger2.debug("ChatMessageActivity.updateMessages: have unread messages");
                        unread.moveToFirst();

                        do {
                            int eventId = unread.getInt(0);
                            Logger2.debug("ChatMessageActivity.updateMessages: unread message from " + unread.getString(1) + " with id " + eventId);
                        } while (unread.moveToNext());
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (unread != null) {
                    EventDatabase.releaseCursor(this, unread);
                    unread.close();
                }
            }
        }

    }

    /**
     * Formats one message as sender and text, prefixed with the event time in brackets when
     * withTimestamp is set; copy sets it and forward does not. Incoming rows name the contact, or
     * the normalized number when no name is known, and outgoing rows use the message_copy_me
     * string.
     */
    private String formatMessageLine(Cursor messageCursor, boolean withTimestamp) {
        long timestamp = messageCursor.getLong(messageCursor.getColumnIndex("event_time"));
        String dateText = DateFormat.format("dd.MM.yyyy hh:mm:ss", new Date(timestamp)).toString();
        String sender;

        if (messageCursor.getInt(messageCursor.getColumnIndex("incoming")) == 1) {
            if (this.contactName != null && !this.contactName.isEmpty()) {
                sender = this.contactName + ":";
            } else {
                sender = CallUtils.normalizeNumber(this.phoneNumber) + ":";
            }
        } else {
            sender = this.getString(R.string.message_copy_me);
        }

        String text = messageCursor.getString(messageCursor.getColumnIndex("message_text"));
        return withTimestamp ? String.format("[%s] %s %s", dateText, sender, text) : String.format("%s %s", sender, text);
    }

    /**
     * Makes the entry at position current: phoneList gives the dial number and the check mark.
     * When phoneNumbers has that index, it also gives the chat address, shows the SMS notice for a
     * non-IM address and restarts presence polling.
     */
    private void selectPhone(int position) {
        this.phoneNumber = (String) this.phoneList.get(position);
        this.numbersList.setItemChecked(position, true);

        if (this.phoneNumbers.size() > position) {
            this.selectedPhone = (String) this.phoneNumbers.get(position);
            this.smsNoticeView.setVisibility(this.imLoginResolver.isSipAddress(this.selectedPhone) ? View.GONE : View.VISIBLE);
            this.scheduleStatusPoll();
        }
    }

    /**
     * Formats a call as its getTimeout time, its direction and its duration. Non-outgoing calls
     * are labelled missed or incoming by CallUtils.isMissed. Duration seconds come from getPort:
     * 125 gives 02:05, and 3725 gives 62:05 because minutes are not split into hours.
     */
    private String formatCallLine(Session session) {
        long timeout = session.getTimeout();
        String dateText = DateFormat.format("dd.MM.yyyy hh:mm:ss", new Date(timeout)).toString();
        String direction;

        if (session.getDirection().equals(CallDirection.OUTGOING)) {
            direction = this.getString(R.string.outgoing_call);
        } else {
            direction = this.getString(CallUtils.isMissed(session) ? R.string.missed_call : R.string.incoming_call);
        }

        int durationSeconds = session.getPort();
        return String.format(Locale.getDefault(), "[%s] %s: %02d:%02d", dateText, direction, durationSeconds / 60, durationSeconds % 60);
    }

    /**
     * Looks up the _data column for a content URI by running the CursorLoader's query directly on
     * the calling thread, and returns null when the cursor is null or has no row.
     */
    private String resolveFilePath(Uri uri) {
        String[] columns = new String[]{"_data"};
        Cursor cursor = (new CursorLoader(this, uri, columns, null, null, null)).loadInBackground();

        String path;

        if (cursor != null && cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            cursor.close();
            return path;
        } else {
            path = null;
        }

        return path;
    }

    /**
     * Reports unread state for a selection. Index 0 is always false. A positive index checks that
     * one row, where call rows never count. A negative index scans every checked message row and
     * returns true at the first one whose is_new is 1.
     */
    private boolean hasUnreadSelection(int index) {
        if (index == 0) {
            return false;
        } else {
            Cursor cursor;

            if (index > 0) {
                if (this.messageAdapter.getItemViewType(index) == MessageAdapter.MessageType.CALL.ordinal()) {
                    return false;
                } else {
                    cursor = (Cursor) this.messageAdapter.getItem(index);
                    return cursor.getInt(cursor.getColumnIndex("is_new")) == 1;
                }
            } else {
                SparseBooleanArray checked = this.messagesList.getCheckedItemPositions();

                for (int i = 0; i < this.messagesList.getCount(); i++) {
                    if (checked.get(i) && this.messageAdapter.getItemViewType(i) != MessageAdapter.MessageType.CALL.ordinal()) {
                        cursor = (Cursor) this.messageAdapter.getItem(i);

                        if (cursor.getInt(cursor.getColumnIndex("is_new")) == 1) {
                            return true;
                        }
                    }
                }

                return false;
            }
        }
    }

    /**
     * Does nothing unless the activity is resumed. When online, each number is resolved to an IM
     * login asynchronously. A failed resolution retries that number after one second. Entries
     * are appended in the order the results arrive, not in list order.
     */
    private void showPhoneNumbers(final List list) {
        if (!this.isResumed) {
            return;
        }
        if (this.isOnline) {
            // Labels for the panel, built in arrival order alongside phoneList and phoneNumbers.
            final LinkedList numbers = new LinkedList();

            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                String number = (String) iterator.next();

                this.imLoginResolver.resolveImLogin(number, new ImLoginResolver.ImLoginListener() {
                    @Override
                    public void onError() {
                        // The retry is dropped if the activity is no longer resumed when it fires.
                        // Otherwise the same listener resolves the number again, so failures keep
                        // retrying each second.
                        ChatActivity.this.uiHandler.postDelayed(() -> {
                            if (ChatActivity.this.isResumed) {
                                ChatActivity.this.imLoginResolver.resolveImLogin(number, this);
                            }
                        }, 1000L);
                    }

                    @Override
                    public void onResult(String phone, String sipAddress) {
                        // Results for numbers outside the requested list are ignored. An IM result
                        // stores the normalized phone and the IM address, and an SMS-only result
                        // stores the raw phone in both lists.
                        if (ChatActivity.this.isResumed && list.contains(phone)) {
                            String label = String.format("%s (%s)", phone, ChatActivity.this.getString(sipAddress == null ? R.string.message_sms : R.string.message_mobile));

                            numbers.add(numbers.size(), label);
                            ChatActivity.this.phoneList.add(ChatActivity.this.phoneList.size(), sipAddress != null ? CallUtils.normalizeNumber(phone) : phone);
                            ChatActivity.this.phoneNumbers.add(ChatActivity.this.phoneNumbers.size(), sipAddress != null ? sipAddress : phone);

                            // Each accepted result either loads history, once, when the screen was
                            // opened from history, or opens chats for all addresses known so far.
                            if (ChatActivity.this.isHistory) {
                                ChatActivity.this.resendPendingMessages();
                                ChatActivity.this.isHistory = false;
                            } else {
                                ChatActivity.this.sendPendingMessages();
                            }

                            // The panel is filled only after every requested number has answered,
                            // and the progress view stays up until then.
                            if (ChatActivity.this.phoneList.size() == list.size()) {
                                ChatActivity.this.runOnUiThread(() -> onContactsLoaded(numbers, list));
                            }

                        }
                    }
                });
            }
        } else {
            // Without IM, the raw numbers are shown and dialled as they are, and phoneNumbers
            // stays empty on this path. The current phoneNumber is checked when the list contains
            // it; otherwise the first entry is checked.
            LinkedList numbers = new LinkedList(list);
            ChatActivity.this.phoneList.addAll(numbers);
            ChatActivity.this.numbersAdapter.clear();
            ChatActivity.this.numbersAdapter.addAll(numbers);
            ChatActivity.this.numbersAdapter.notifyDataSetChanged();
            int selectedIndex = ChatActivity.this.phoneNumber == null ? 0 : list.indexOf(ChatActivity.this.phoneNumber);

            if (selectedIndex == -1) {
                selectedIndex = 0;
            }

            ChatActivity.this.numbersList.setItemChecked(selectedIndex, true);
            ChatActivity.this.findViewById(R.id.message_progress).setVisibility(View.GONE);
            ChatActivity.this.refreshMessages();
            ChatActivity.this.registerMessageObserver();
        }
    }

    /**
     * Runs on the UI thread once all numbers have resolved: it fills the panel, selects the
     * current number, and then starts loading messages and watching for changes.
     */
    private void onContactsLoaded(LinkedList numbers, List list) {
        ChatActivity.this.numbersAdapter.clear();
        ChatActivity.this.numbersAdapter.addAll(numbers);
        ChatActivity.this.numbersAdapter.notifyDataSetChanged();
        // phoneList holds normalized numbers in arrival order, so the current number is normalized
        // before the lookup. A miss falls back to the first entry.
        int selectedIndex = ChatActivity.this.phoneNumber == null ? 0 : ChatActivity.this.phoneList.indexOf(CallUtils.normalizeNumber(ChatActivity.this.phoneNumber));

        if (selectedIndex == -1) {
            selectedIndex = 0;
        }

        ChatActivity.this.selectPhone(selectedIndex);
        ChatActivity.this.findViewById(R.id.message_progress).setVisibility(View.GONE);
        ChatActivity.this.refreshMessages();
        ChatActivity.this.registerMessageObserver();
    }

    /**
     * Replaces any earlier observer, registers a new one with EventDatabase, and starts loader 0,
     * whose filter is built from phoneNumbers when the loader is created. initLoader reuses an
     * existing loader 0, so a second call does not rebuild its filter.
     */
    private void registerMessageObserver() {
        if (this.contentObserver != null) {
            this.getContentResolver().unregisterContentObserver(this.contentObserver);
        }

        // The observer's Handler is bound to the calling thread's looper, so its callbacks are
        // delivered on that thread.
        this.contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Cursor messages = null;

                try {
                    StringBuilder filter = new StringBuilder("( remote_id!=?");

                    for (int i = 1; i < phoneNumbers.size(); i++) {
                        filter.append(" OR remote_id!=?");
                    }

                    filter.append(" ) AND incoming=? AND is_new=? AND deleted=?");
                    ArrayList values = new ArrayList(phoneNumbers);
                    values.add("1");
                    values.add("1");
                    values.add("0");
                    messages = EventDatabase.query(ChatActivity.this, new String[]{"remote_id", "event_id"}, filter.toString(),
                            (String[]) values.toArray(new String[0]), null);
                    messages.moveToFirst();
                    List<CallGroup> calls = new ArrayList<>(callStore.getCallLogs());

                    for (CallGroup group : calls) {
                        if (group.getCallCount() > 0) {
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (messages != null) {
                        EventDatabase.releaseCursor(ChatActivity.this, messages);
                        messages.close();
                    }
                }

            }

            @Override
            public void onChange(boolean selfChange) {
                // The single-argument form also restarts loader 0, so the message list is
                // reloaded.
                onChange(selfChange, null);
                LoaderManager.getInstance(ChatActivity.this).restartLoader(0, null, ChatActivity.this);
            }
        };
        EventDatabase.registerObserver(this, true, this.contentObserver);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /**
     * Starts one presence poll loop for the selected address, and does nothing while offline.
     * Removing all pending callbacks first keeps at most one loop alive, and the indicator is made
     * transparent until a presence answer sets it.
     */
    private void scheduleStatusPoll() {
        if (this.isOnline) {
            this.statusIndicator.setBackgroundColor(0);
            this.refreshHandler.removeCallbacksAndMessages(null);
            // Asks for the contact's presence every 20 seconds while it is an IM address.
            this.refreshHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ChatActivity.this.imLoginResolver.isSipAddress(ChatActivity.this.selectedPhone)) {
                        ChatActivity.this.messenger.requestPresence(new Contact(ChatActivity.this.selectedPhone));
                        ChatActivity.this.refreshHandler.postDelayed(this, 20000L);
                    }
                }
            });
        }
    }

    /**
     * Confirmed delete: call groups go to the store with callListener so the list refreshes
     * afterwards, each message id is deleted through the messenger, and the selection is cleared
     * before the list is rebuilt. scrollToEndPending makes the next load return to lastPosition.
     */
    private void deleteItems(List sessions, List ids, DialogInterface di, int which) {
        if (!sessions.isEmpty()) {
            this.callStore.removeCallLogs(sessions, this.callListener);
        }

        Iterator iterator = ids.iterator();

        while (iterator.hasNext()) {
            long id = (Long) iterator.next();
            this.messenger.deleteMessage(id);
        }

        this.scrollToEndPending = true;
        this.clearListSelection();
        this.markMissedCallsRead();
        this.refreshMessages();
    }

    /**
     * Delayed end of the swipe spinner, skipped while paused.
     */
    private void stopRefreshing() {
        if (this.isResumed) {
            this.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Shows the spinner and asks for each address's history, as IM or SMS according to the
     * address. Each address schedules its own stop five seconds later, and a loader 0 result stops
     * the spinner sooner.
     */
    private void requestRefresh() {
        this.refreshLayout.setRefreshing(true);
        Iterator iterator = this.phoneNumbers.iterator();

        while (iterator.hasNext()) {
            String phone = (String) iterator.next();
            this.uiHandler.postDelayed(() -> stopRefreshing(), 5000L);
            if (this.imLoginResolver.isSipAddress(phone)) {
                this.messenger.loadHistory(new Contact(phone), false);
            } else {
                this.messenger.loadHistory(new Contact(phone, Contact.ContactType.sms), false);
            }
        }
    }

    /**
     * Enters edit mode from a long press. The list switches to multiple choice (mode 2), resend is
     * enabled if the pressed row is unread, and the press is replayed as a click so that the row
     * starts checked. No edit mode starts when one is already active or the row is deleted.
     */
    private boolean onMessageLongClick(AdapterView parent, View view, int position, long id) {
        if (this.actionMode != null || this.messageAdapter.isItemDeleted(view)) {
            return false;
        } else {
            this.messagesList.setChoiceMode(2);
            this.lastPosition = position;
            this.findViewById(R.id.edit_resend_button).setEnabled(this.hasUnreadSelection(position));
            this.actionMode = this.startSupportActionMode(new EditModeCallback());
            this.messagesList.performItemClick(view, position, id);
            return true;
        }
    }

    /**
     * In edit mode a tap only updates the count title and the buttons, because the list toggles
     * the check itself. Outside edit mode, tapping a message whose event id and size are nonzero
     * and whose completed column is not 2 asks the messenger to download its file. Call rows do
     * nothing.
     */
    private void onMessageClick(AdapterView parent, View view, int position, long id) {
        if (this.actionMode != null) {
            int checkedCount = this.messagesList.getCheckedItemCount();
            this.setEditButtonsEnabled(checkedCount > 0);
            this.actionMode.setTitle(this.getString(R.string.messages_selected, checkedCount));
        } else if (this.messageAdapter.getItemViewType(position) != MessageAdapter.MessageType.CALL.ordinal()) {
            Cursor cursor = (Cursor) this.messageAdapter.getItem(position);

            if (cursor != null) {
                long eventId = cursor.getLong(cursor.getColumnIndex("event_id"));
                int size = cursor.getInt(cursor.getColumnIndex("size"));

                if (cursor.getInt(cursor.getColumnIndex("completed")) != 2 && eventId != 0L && size != 0) {
                    this.messenger.downloadFile(eventId, size);
                }
            }
        }

        this.lastPosition = position;
    }

    private void onScrollButtonClick(View view) {
        this.scrollToBottom();
    }

    /**
     * Online shows the online indicator and label. Offline also ends any typing notice and builds
     * the last-seen label. The label reaches the screen only when no typing notice is showing;
     * otherwise clearTypingStatus shows it later.
     */
    private void onPresenceChanged(Contact sender, boolean online, long lastSeen) {
        if (online) {
            this.statusIndicator.setBackgroundResource(R.drawable.contact_status_online);
            this.statusLabel = this.getResources().getString(R.string.chat_message_activity_online);
        } else {
            this.isRemoteTyping = false;
            this.statusIndicator.setBackgroundResource(R.drawable.contact_status_offline);
            long now = System.currentTimeMillis();
            this.statusLabel = this.formatLastSeen(now, lastSeen);
        }

        if (!this.isRemoteTyping) {
            this.statusText.setText(this.statusLabel);
        }
    }

    private void onSendClick(View view) {
        this.sendTypedMessage();
    }

    private void onAttachClick(View view) {
        this.onAttachAction();
    }

    private void onContactImageClick(View view) {
        this.toggleNumbersPanel();
    }

    /**
     * Voice call to the current phoneNumber; the video button differs only by passing true as the
     * third argument.
     */
    private void onCallClick(View view) {
        this.callManager.startOutgoingCall(this.phoneNumber, true, false);
    }

    private void onVideoCallClick(View view) {
        this.callManager.startOutgoingCall(this.phoneNumber, true, true);
    }

    /**
     * Number taps change the selection only when online, and the panel closes either way.
     */
    private void onNumberClick(AdapterView parent, View view, int position, long id) {
        if (this.isOnline) {
            this.selectPhone(position);
        }

        this.toggleNumbersPanel();
    }

    private boolean onMessageInputLongClick(View view) {
        this.showPasteMenu();
        return true;
    }

    private void onBackClick(View view) {
        this.finish();
    }

    /**
     * Removes the whole conversation. Call groups matching phoneList are deleted from the store;
     * then, for each address, every event row is flagged deleted and the messenger deletes the
     * chat. finish only requests closing, so the loop still covers every address.
     */
    private void onRemoveLogConfirmed(DialogInterface di, int which) {
        ArrayList sessions = new ArrayList();
        List calls = this.callStore.getCallLogs();
        Iterator iterator1 = calls.iterator();

        CallGroup group;
        while (iterator1.hasNext()) {
            group = (CallGroup) iterator1.next();
            if (this.belongsToChat(group)) {
                sessions.add(group);
            }
        }

        this.callStore.removeCallLogs(sessions, this.callListener);
        iterator1 = this.phoneNumbers.iterator();

        while (iterator1.hasNext()) {
            String phone = (String) iterator1.next();
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            EventDatabase.update(this, values, "remote_id=?", new String[]{phone});

            if (this.imLoginResolver.isSipAddress(phone)) {
                this.messenger.deleteChat(new Contact(phone));
            } else {
                this.messenger.deleteChat(new Contact(phone, Contact.ContactType.sms));
            }

            this.finish();
        }

    }

    private void setSessionReady(boolean ready) {
        this.isSessionReady = ready;
    }

    /**
     * Runs two seconds after a typing notice starts and restores the presence label, unless an
     * offline presence update has already cleared the flag.
     */
    private void clearTypingStatus() {
        if (this.isRemoteTyping) {
            this.statusText.setText(this.statusLabel);
            this.isRemoteTyping = false;
        }

    }

    /**
     * Retry step for sendFile, posted while the messenger is not ready.
     */
    private void retrySend(Contact contact, String path) {
        this.sendFile(contact, path);
    }

    private void setPendingTransferPhone(String phone) {
        this.pendingTransferPhone = phone;
    }

    /**
     * Closes the selector, sends the forward text to the picked number, and leaves forward mode.
     */
    private void onTransferApplied(String message, View view) {
        this.contactSelectContainer.setVisibility(View.GONE);
        this.sendMessageTo(this.pendingTransferPhone, message);
        this.isForwardMode = false;
    }

    /**
     * Pastes the first clip item, replacing the whole input text rather than inserting at the
     * cursor.
     */
    private boolean onPasteSelected(MenuItem item) {
        ClipData clip = this.clipboard.getPrimaryClip();
        Objects.requireNonNull(clip);
        ClipData.Item text = clip.getItemAt(0);
        this.messageInput.setText(text.getText());
        return true;
    }

    /**
     * Orders sessions by getTimeout ascending, oldest first.
     */
    private static int compareByTime(Session a, Session b) {
        return Long.compare(a.getTimeout(), b.getTimeout());
    }

    private void onAttachAction() {
        this.launchImagePicker();
    }

    /**
     * Sends the input as IM to selectedPhone when it is an IM address, otherwise as SMS to
     * phoneNumber, and drops the saved draft. The input is cleared even when it was empty, and
     * lastPosition points at the last row for a later scroll.
     */
    private void sendTypedMessage() {
        String content = this.messageInput.getText().toString();

        if (!content.isEmpty()) {
            this.scrollToEndPending = false;

            if (this.imLoginResolver.isSipAddress(this.selectedPhone)) {
                this.messenger.sendMessage(new Contact(this.selectedPhone), content);
            } else {
                this.messenger.sendMessage(new Contact(this.phoneNumber, Contact.ContactType.sms), content);
            }

            this.callStore.deleteDraft(this.phoneNumber);
        }

        this.messageInput.setText("");
        this.lastPosition = this.messageAdapter.getCount() - 1;
    }

    /**
     * Reacts only to typing from one of this chat's addresses. The first notice shows the typing
     * text and schedules its removal two seconds later. Notices during those two seconds only keep
     * the flag set, so the text reverts after two seconds even while typing continues, and the
     * next notice shows it again.
     */
    private void onTypingReceived(Contact sender) {
        Iterator iterator = this.phoneNumbers.iterator();

        while (iterator.hasNext()) {
            String nr = (String) iterator.next();
            if (nr.equals(sender.getContactId())) {
                if (!ChatActivity.this.isRemoteTyping) {
                    ChatActivity.this.statusText.setText(ChatActivity.this.getString(R.string.chat_message_activity_typing));
                    ChatActivity.this.uiHandler.postDelayed(() -> clearTypingStatus(), 2000L);
                }

                ChatActivity.this.isRemoteTyping = true;
                break;
            }
        }

    }

    /**
     * The camera writes to a timestamped file whose name replaces DATE with the current
     * milliseconds. The camera gets the file's content URI, and the file URI is kept because the
     * camera result may carry no data. The chooser offers a gallery pick, with the camera as an
     * extra initial choice.
     */
    private void launchImagePicker() {
        List intents = new ArrayList();
        Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
        File mediaDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RTUClient", this.getString(R.string.temp_photo_name_with_date).replace("DATE", String.valueOf(System.currentTimeMillis())));
        this.cameraPhotoUri = Uri.fromFile(mediaDir);
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for that provider authority.
        camera.putExtra("output", FileProvider.getUriForFile(this, getPackageName() + ".provider", mediaDir));
        intents.add(camera);
        Intent gallery = new Intent();
        gallery.setType("image/*");
        gallery.setAction("android.intent.action.PICK");
        Intent chooser = Intent.createChooser(gallery, this.getString(R.string.image_picker_title));
        chooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) intents.toArray(new Parcelable[0]));
        this.attachLauncher.launch(chooser);
    }

    /**
     * Opens a chat for each address once the messenger is connected. While it is not connected,
     * the method re-posts itself to the UI handler with no delay, repeating until a connection
     * exists or the activity pauses.
     */
    private void sendPendingMessages() {
        if (!this.isResumed) {
            return;
        }

        if (this.messenger.isConnected()) {
            Iterator iterator = this.phoneNumbers.iterator();

            while (iterator.hasNext()) {
                String phone = (String) iterator.next();
                if (this.imLoginResolver.isSipAddress(phone)) {
                    this.messenger.openChat(new Contact(phone));
                } else {
                    this.messenger.openChat(new Contact(phone, Contact.ContactType.sms));
                }
            }
        } else {
            this.uiHandler.post(() -> sendPendingMessages());
        }

    }

    /**
     * Shows the init status and loads history with the true flag for every address, as IM or SMS
     * according to the address.
     */
    private void resendPendingMessages() {
        ChatActivity.this.statusText.setText(ChatActivity.this.getResources().getString(R.string.message_init));
        Iterator iterator = ChatActivity.this.phoneNumbers.iterator();

        while (iterator.hasNext()) {
            String phone = (String) iterator.next();
            if (ChatActivity.this.imLoginResolver.isSipAddress(phone)) {
                ChatActivity.this.messenger.loadHistory(new Contact(phone), true);
            } else {
                ChatActivity.this.messenger.loadHistory(new Contact(phone, Contact.ContactType.sms), true);
            }
        }

    }

    /**
     * For each checked unread message, and only when selectedPhone is an IM address, deletes the
     * old event and sends its text again to selectedPhone. Call rows are skipped.
     */
    private void resendUnreadSelected(ActionMode mode) {
        SparseBooleanArray checked = this.messagesList.getCheckedItemPositions();

        for (int i = 0; i < this.messagesList.getCount(); i++) {
            if (checked.get(i) && this.messageAdapter.getItemViewType(i) != MessageAdapter.MessageType.CALL.ordinal()) {
                Cursor cursor = (Cursor) this.messageAdapter.getItem(i);

                if (cursor.getInt(cursor.getColumnIndex("is_new")) == 1 && this.imLoginResolver.isSipAddress(this.selectedPhone)) {
                    String text = cursor.getString(cursor.getColumnIndex("message_text"));
                    this.messenger.deleteMessage((long) cursor.getInt(cursor.getColumnIndex("event_id")));
                    this.messenger.sendMessage(new Contact(this.selectedPhone), text);
                    this.lastPosition = this.messageAdapter.getCount() - 1;
                }
            }
        }

        mode.finish();
    }

    /**
     * Moves to the row when the user is not dragging. During a drag, only a request for the last
     * row has an effect, and that effect is showing the new-messages notice.
     */
    private void scrollToPosition(int position) {
        if (this.autoScroll) {
            this.messagesList.setSelection(position);
        } else if (position == this.messagesList.getCount() - 1) {
            this.findViewById(R.id.new_messages_status).setVisibility(View.VISIBLE);
        }

    }

    private void scrollToBottom() {
        this.scrollToPosition(this.messagesList.getCount() - 1);
        this.findViewById(R.id.bottom_scroll).setVisibility(View.GONE);
        this.findViewById(R.id.new_messages_status).setVisibility(View.GONE);
    }

    /**
     * Checks or clears every row, then updates the title with the new count, redraws the rows, and
     * sets the edit buttons.
     */
    private void setAllItemsChecked(ActionMode mode, boolean checked) {
        for (int i = 0; i < this.messagesList.getCount(); i++) {
            this.messagesList.setItemChecked(i, checked);
        }

        mode.setTitle(this.getString(R.string.messages_selected, this.messagesList.getCheckedItemCount()));
        this.messageAdapter.notifyDataSetChanged();
        this.setEditButtonsEnabled(checked);
    }

    /**
     * Sends only when connected and the session is ready, and otherwise retries every 100 ms
     * through uiHandler. These retries do not check isResumed.
     */
    private void sendFile(Contact contact, String path) {
        if (this.messenger.isConnected() && this.isSessionReady) {
            Logger2.debug("sendFile: " + path);
            this.messenger.sendFile(contact, path);
        } else {
            this.uiHandler.postDelayed(() -> retrySend(contact, path), 100L);
        }
    }

    /**
     * The send button is disabled and drawn half transparent, at alpha 128 of 255, when there is
     * no text.
     */
    private void setSendEnabled(boolean enabled) {
        if (enabled) {
            this.sendButton.setEnabled(true);
            this.sendButton.setImageAlpha(255);
        } else {
            this.sendButton.setEnabled(false);
            this.sendButton.setImageAlpha(128);
        }

    }

    /**
     * A call group belongs to this chat when its normalized display text equals any normalized
     * phoneList entry.
     */
    private boolean belongsToChat(CallGroup group) {
        Iterator iterator = this.phoneList.iterator();

        while (iterator.hasNext()) {
            String phone = CallUtils.normalizeNumber((String) iterator.next());

            if (CallUtils.normalizeNumber(group.getDisplayText()).equals(phone)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows the built-in contact selector in list_container. The pick is stored, and the apply
     * button sends the prepared message to it.
     */
    private void showForwardSelector(String message) {
        this.isForwardMode = true;
        this.contactSelectContainer = this.findViewById(R.id.select_contact_container);
        ((Toolbar) this.findViewById(R.id.contacts_select_toolbar)).setTitle(R.string.chat_edit_forward);
        ContactsSelectorFragment selectorFragment = ContactsSelectorFragment.newBuiltInInstance();
        this.getSupportFragmentManager().beginTransaction().replace(R.id.list_container, selectorFragment).commit();
        selectorFragment.setOnNumberSelectedListener(s -> setPendingTransferPhone(s));
        this.findViewById(R.id.apply_transfer).setOnClickListener(v -> onTransferApplied(message, v));
        this.contactSelectContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Forwarding only reaches IM addresses; any other number is ignored.
     */
    private void sendMessageTo(String phone, String message) {
        if (this.imLoginResolver.isSipAddress(phone)) {
            this.messenger.sendMessage(new Contact(phone), message);
        }

    }

    /**
     * Keeps the shown dialog so that onDestroy can dismiss it; cancel only closes it.
     */
    private void showDeleteConfirmation(DialogInterface.OnClickListener onPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getString(R.string.menu_delete_message));
        builder.setNegativeButton(this.getString(R.string.menu_delete_cancel), null);
        builder.setPositiveButton(this.getString(R.string.menu_delete_ok), onPositive);
        this.dialog = builder.show();
    }

    /**
     * requestLayout redraws the rows so the check marks disappear.
     */
    private void clearListSelection() {
        this.messagesList.clearChoices();
        this.messagesList.requestLayout();
    }

    /**
     * Offers paste only when the clipboard holds a plain-text clip.
     */
    private void showPasteMenu() {
        if (this.clipboard.hasPrimaryClip()) {
            ClipDescription description = this.clipboard.getPrimaryClipDescription();
            Objects.requireNonNull(description);
            if (description.hasMimeType("text/plain")) {
                PopupMenu menu = new PopupMenu(this, this.messageInput);
                menu.inflate(R.menu.paste_menu);
                menu.setOnMenuItemClickListener(item -> this.onPasteSelected(item));
                menu.show();
            }
        }
    }

    /**
     * Copies the checked rows with timestamps to the clipboard as plain text, skipping rows whose
     * item is null.
     */
    private void copySelectedToClipboard(ActionMode mode) {
        int lastIndex = this.messagesList.getCount();

        if (lastIndex == 0) {
            return;
        }

        StringBuilder buffer = new StringBuilder();
        SparseBooleanArray checked = this.messagesList.getCheckedItemPositions();

        for (int i = 0; i < lastIndex; i++) {
            if (this.messageAdapter.getItem(i) != null && checked.get(i)) {
                if (this.messageAdapter.getItemViewType(i) == MessageAdapter.MessageType.CALL.ordinal()) {
                    buffer.append(this.formatCallLine((Session) this.messageAdapter.getItem(i)));
                } else {
                    buffer.append(this.formatMessageLine((Cursor) this.messageAdapter.getItem(i), true));
                }

                if (i < lastIndex - 1) {
                    buffer.append("\n");
                }
            }
        }

        ClipData clip = ClipData.newPlainText(this.getString(com.karumi.dexter.R.string.app_name), buffer.toString());
        this.clipboard.setPrimaryClip(clip);
        mode.finish();
    }

    /**
     * Stores this chat's call groups as viewed; onPause calls it.
     */
    private void saveCallHistory() {
        List sessions = new ArrayList();
        List items = this.callStore.getCallLogs();

        for (CallGroup item : (List<CallGroup>) items) {
            if (this.belongsToChat(item)) {
                sessions.add(item);
            }
        }

        this.callStore.storeViewedCallLogs(sessions);
    }

    /**
     * Rebuilds the call rows: sessions from every matching group are merged, sorted oldest first,
     * and handed to the adapter. Nothing happens before the adapter exists.
     */
    public void refreshMessages() {
        if (this.messageAdapter != null) {
            // The call log is read afresh from its database on every getCallLogs.
            ArrayList<Session> sessions = new ArrayList<>();
            List groups = this.callStore.getCallLogs();

            for (CallGroup group : (List<CallGroup>) groups) {
                if (this.belongsToChat(group)) {
                    sessions.addAll(group.getCalls());
                }
            }

            Collections.sort(sessions, ChatActivity::compareByTime);

            // A call newer than the newest row scrolls to the bottom. If the last shown time is
            // 1000 and the newest call is 1500, the list scrolls; with no calls it does not.
            boolean hasNewer = sessions.size() > 0 && this.messageAdapter.getLastMessageTime() < ((Session) sessions.get(sessions.size() - 1)).getTimeout();

            this.messageAdapter.setEntries(sessions);

            if (hasNewer) {
                this.scrollToBottom();
            }
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onActivityResult2(int requestCode, Intent data) {
        // Only request code 3074 is handled, and it reapplies the message-area visibility.
        if (requestCode == 3074) {
            this.updateMessageVisibility();
        }

    }

    /**
     * Handles both loaders. Loader 0 swaps in the events cursor, marks this chat's new incoming
     * events as read, and scrolls. Loader 1 collects the contact's numbers and starts resolving
     * them.
     */
    public void onCursorLoaded(Loader loader, Cursor cursor) {
        if (loader.getId() == 0) {
            if (this.refreshLayout.isRefreshing()) {
                this.refreshLayout.setRefreshing(false);
            }

            // swapCursor's result counts as new messages. Otherwise the list counts as having new
            // messages when it is not empty and its last message time is at least the adapter's
            // newest time.
            boolean cursorWasPreloaded = this.messageAdapter.swapCursor(cursor);
            StringBuilder filter = new StringBuilder("( remote_id=?");

            for (int i = 1; i < this.phoneNumbers.size(); i++) {
                filter.append(" OR remote_id=?");
            }

            filter.append(" ) AND incoming=? AND is_new=?");
            ArrayList values = new ArrayList(this.phoneNumbers);
            values.add("1");
            values.add("1");
            boolean hasNewMessages = cursorWasPreloaded;

            if (!cursorWasPreloaded) {
                hasNewMessages = this.messageAdapter.getCount() > 0 && this.messageAdapter.getLastMessageTime() >= this.messageAdapter.getNewestTime();
            }

            Cursor messageCursor = EventDatabase.query(this, new String[]{"remote_id", "remote_id_type", "event_id", "is_new"}, filter.toString(),
                    (String[]) values.toArray(new String[0]), "event_time ASC");

            try {
                // Each new incoming event with a nonzero id is marked read for its address and its
                // address type code.
                while (messageCursor.moveToNext()) {
                    String nr = messageCursor.getString(0);
                    int type = messageCursor.getInt(1);
                    long eventId = messageCursor.getLong(2);

                    if (eventId != 0L) {
                        Contact contact = new Contact(nr, Contact.ContactType.fromCode(type));
                        this.messenger.markAsRead(eventId, contact);
                    }
                }

                // Restores the presence label, replacing any typing notice.
                this.statusText.setText(this.statusLabel);
            } catch (Throwable throwable) {
                // On any failure the cursor is closed and the error rethrown, with a close failure
                // attached as suppressed.
                if (messageCursor != null) {
                    try {
                        messageCursor.close();
                    } catch (Throwable closeError) {
                        throwable.addSuppressed(closeError);
                    }
                }

                throw throwable;
            }

            messageCursor.close();

            // New messages scroll to the bottom. Otherwise, after a delete the list returns to
            // lastPosition, and with neither condition the position stays as it is.
            if (this.scrollToEndPending && !hasNewMessages) {
                this.scrollToPosition(this.lastPosition);
            } else if (hasNewMessages) {
                this.scrollToBottom();
            }
        } else if (loader.getId() == 1) {
            // Loader 1 rows hold one number in data1. Numbers are normalized and duplicates
            // dropped, keeping the order of first occurrence.
            ArrayList numbers = new ArrayList();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String nr = cursor.getString(cursor.getColumnIndex("data1"));
                nr = CallUtils.normalizeNumber(nr);
                if (!numbers.contains(nr)) {
                    numbers.add(nr);
                }

                cursor.moveToNext();
            }

            this.showPhoneNumbers(numbers);
        }

    }

    @Override
    public void onBackPressed() {
        if (this.isForwardMode) {
            this.isForwardMode = false;
            this.contactSelectContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Reads the contact from the intent extras, builds the views and listeners, and starts finding
     * the contact's numbers, either through loader 1 or directly from the single intent number.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isOnline comes from the account's IM capability and is false on a load error.
        rtuAccountManager.loadAccount(new RtuAccountManager.RtuAccountListener() {
            @Override
            public void onError(Exception e) {
                isOnline = false;
            }

            @Override
            public void onSuccess(RtuAccount profile) {
                isOnline = profile.hasInstantMessaging();
            }
        });

        this.messenger = ((App) this.getApplicationContext()).getMessaging();
        this.clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        this.uiHandler = new Handler();
        this.refreshHandler = new Handler();
        this.isResumed = false;
        this.isRemoteTyping = false;
        Intent intent = this.getIntent();
        this.contactName = intent.getStringExtra("EXTRA_NAME");
        this.phoneNumber = intent.getStringExtra("EXTRA_PHONE");
        this.contactKey = intent.getStringExtra("EXTRA_KEY");
        String iconUri = intent.getStringExtra("EXTRA_PHOTO_THUMBNAIL");
        this.isHistory = intent.getBooleanExtra("EXTRA_HISTORY", false);
        // The number lists start empty, and showPhoneNumbers fills them.
        this.phoneList.clear();
        this.phoneNumbers.clear();
        this.setContentView(R.layout.activity_chat);
        ToolbarController toolbarController = new ToolbarController();
        toolbarController.setupToolbar(this, (Toolbar) this.findViewById(R.id.toolbar));
        toolbarController.getToolbar().setContentInsetsAbsolute(0, 0);
        this.sendButton = (ImageButton) this.findViewById(R.id.btnSend);
        ImageButton attachButton = (ImageButton) this.findViewById(R.id.btnAttach);
        this.messageInput = (EditText) this.findViewById(R.id.etMessage);
        this.messagesList = (ListView) this.findViewById(R.id.lvMessages);
        this.smsNoticeView = (TextView) this.findViewById(R.id.tvSms);
        this.refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh);
        int actionBarHeight = this.getResources().getDimensionPixelOffset(R.dimen.actionbar_size);
        // The refresh spinner travels between one and two action-bar heights down, below the
        // custom bar.
        this.refreshLayout.setProgressViewOffset(false, actionBarHeight, actionBarHeight * 2);
        this.refreshLayout.setOnRefreshListener(this::requestRefresh);
        this.sendButton.setOnClickListener(this::onSendClick);
        attachButton.setOnClickListener(this::onAttachClick);
        this.messageAdapter = new MessageAdapter(this, this.messagesList, this.imLoginResolver);
        this.messagesList.setAdapter(this.messageAdapter);
        ActionBar actionBar = this.getSupportActionBar();
        Objects.requireNonNull(actionBar);
        // Display option 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so chatbar_title replaces the title
        // and icon.
        actionBar.setDisplayOptions(16);
        this.getSupportActionBar().setCustomView(R.layout.chatbar_title);
        this.markMissedCallsRead();
        this.statusText = (TextView) this.findViewById(R.id.tvContactStatus);
        this.statusLabel = this.getString(R.string.chat_message_activity_offline);
        this.statusText.setText(this.statusLabel);
        TextView contactNameView = (TextView) this.findViewById(R.id.tvContactName);
        contactNameView.setText(this.contactName);
        CardView contactImage = (CardView) this.findViewById(R.id.image_container);
        contactImage.setOnClickListener(this::onContactImageClick);
        this.findViewById(R.id.ib_call_from_chat).setOnClickListener(this::onCallClick);
        this.findViewById(R.id.ib_video_call_from_chat).setOnClickListener(this::onVideoCallClick);
        this.statusIndicator = this.findViewById(R.id.chatuser_status);
        this.numbersAdapter = new ArrayAdapter(this, R.layout.spinner_entry, new ArrayList());
        this.numbersList = (ListView) this.findViewById(R.id.lvNumbers);
        this.numbersList.setAdapter(this.numbersAdapter);
        // With both a name and a lookup key, the numbers come from the contacts provider through
        // loader 1. Otherwise the intent number is the only entry and also the title, and
        // isResumed is set early so that showPhoneNumbers runs now.
        if (this.contactName != null && !this.contactName.isEmpty() && this.contactKey != null && !this.contactKey.isEmpty()) {
            LoaderManager.getInstance(this).initLoader(1, null, this);
        } else {
            LoaderManager.getInstance(this).destroyLoader(1);
            contactNameView.setText(this.phoneNumber);
            this.isResumed = true;
            this.showPhoneNumbers(Collections.singletonList(CallUtils.normalizeNumber(this.phoneNumber)));
        }

        this.numbersList.setOnItemClickListener(this::onNumberClick);
        this.setSendEnabled(false);
        // A saved draft for this number refills the input and enables send; it is set before the
        // text watcher exists, so it sends no typing notice.
        String draft = this.callStore.getDraft(this.phoneNumber);

        if (!draft.isEmpty()) {
            this.messageInput.setText(draft);
            this.setSendEnabled(true);
        }

        this.messageInput.setOnLongClickListener(this::onMessageInputLongClick);
        this.messageInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                ChatActivity.this.setSendEnabled(s.length() > 0);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every later edit sends a typing notice to selectedPhone, including a paste and
                // the clearing after a send.
                ChatActivity.this.messenger.sendTyping(new Contact(ChatActivity.this.selectedPhone));
            }
        });
        if (iconUri != null) {
            ((ImageView) this.findViewById(R.id.chatuser_icon)).setImageURI(Uri.parse(iconUri));
        }

        ((ImageButton) this.findViewById(R.id.btnBack)).setOnClickListener(this::onBackClick);
        this.messagesList.setOnItemLongClickListener(this::onMessageLongClick);
        this.messagesList.setOnItemClickListener(this::onMessageClick);
        this.messagesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The jump-to-bottom button shows while rows remain below the visible ones: first
                // row 10 with 5 visible and 20 in total gives 15 < 20, so it shows.
                boolean reachedEnd = firstVisibleItem + visibleItemCount < totalItemCount;
                ChatActivity.this.findViewById(R.id.bottom_scroll).setVisibility(reachedEnd ? View.VISIBLE : View.GONE);
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 1 is SCROLL_STATE_TOUCH_SCROLL, so auto-scroll is off only while a finger
                // drags the list.
                ChatActivity.this.autoScroll = scrollState != 1;
            }
        });
        this.findViewById(R.id.bottom_scroll).setOnClickListener(this::onScrollButtonClick);
        // Presence and typing listeners are set here; onResume sets the typing listener again and
        // onPause clears it.
        this.messenger.setPresenceListener(this::onPresenceChanged);
        this.messenger.setContactListener(this::onTypingReceived);
        this.eventBus.sendEvent(2004);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.chat_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Dismisses an open delete dialog so that it does not outlive the window, and unregisters
        // the content observer.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }

        if (this.contentObserver != null) {
            this.getContentResolver().unregisterContentObserver(this.contentObserver);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the progress view is shown, menu items go straight to the base class.
        if (this.findViewById(R.id.message_progress).getVisibility() == View.VISIBLE) {
            return super.onOptionsItemSelected(item);
        } else {
            int itemId = item.getItemId();

            if (itemId == android.R.id.home) {
                NavUtils.navigateUpFromSameTask(this);
                return true;
            }

            if (itemId == R.id.item_add_contact) {
                Intent insert = new Intent(this, InsertNewContactActivity.class);
                insert.setAction("android.intent.action.INSERT");
                insert.putExtra("phone", this.phoneNumber);
                this.startActivity(insert);
                return true;
            }

            // Whole-chat removal waits for confirmation, and the item then also falls through to
            // the base class.
            if (itemId == R.id.item_remove_log) {
                this.showDeleteConfirmation((di, which) -> this.onRemoveLogConfirmed(di, which));
            }

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // isResumed is cleared first, so callbacks arriving during teardown are dropped. Edit mode
        // ends, calls are stored as viewed, the presence poll stops, and messenger listeners are
        // removed. The input is saved as the draft, or the draft is deleted when the input is
        // empty.
        this.isResumed = false;
        if (this.actionMode != null) {
            this.actionMode.finish();
        }

        this.saveCallHistory();
        this.refreshHandler.removeCallbacksAndMessages(null);
        this.messenger.setConnectionListener(null);
        this.messenger.setSessionListener(null);
        this.messenger.setContactListener(null);
        this.callStore.registerListener(null);
        this.isSessionReady = false;
        String draft = this.messageInput.getText().toString();
        if (draft.isEmpty()) {
            this.callStore.deleteDraft(this.phoneNumber);
        } else {
            this.callStore.saveDraft(draft, this.phoneNumber);
        }

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The add-contact item is hidden when the number already has a contact lookup key.
        if (ContactOperations.findLookupKey(this, this.phoneNumber) != null) {
            menu.removeItem(R.id.item_add_contact);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // isResumed is set before the calls below because sendPendingMessages and the result
        // callbacks check it. The listeners registered here are the ones onPause clears.
        this.isResumed = true;
        this.updateMessageVisibility();
        this.scrollToEndPending = false;
        this.refreshMessages();
        this.clearListSelection();
        this.sendPendingMessages();
        this.messenger.setConnectionListener(() -> ChatActivity.this.sendPendingMessages());
        this.messenger.setSessionListener(a -> ChatActivity.this.setSessionReady(a));
        this.messenger.setContactListener(a -> ChatActivity.this.onTypingReceived(a));
        this.callStore.registerListener(this.dataChangeListener);
        super.onResume();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        this.onCursorLoaded(loader, (Cursor) data);
    }

    // Loader 0 reads the chat events, loader 1 the phone numbers of the contact.
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == 0) {
            // One remote_id term per address: two addresses give remote_id=? OR remote_id=?, with
            // both addresses as arguments.
            StringBuilder filter = new StringBuilder("remote_id=?");

            for (int i = 1; i < ChatActivity.this.phoneNumbers.size(); i++) {
                filter.append(" OR remote_id=?");
            }

            return EventDatabase.createLoader(ChatActivity.this, null, filter.toString(), (String[]) ChatActivity.this.phoneNumbers.toArray(new String[0]), null);
        } else {
            // Loader 1 reads the number and id of every phone row whose lookup key is the
            // contact's.
            StringBuilder filter = new StringBuilder("lookup=?");
            return new CursorLoader(this, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"data1", "_id"}, filter.toString(), new String[]{ChatActivity.this.contactKey}, null);
        }
    }

    /**
     * Passed to each call-store removal so the list refreshes afterwards.
     */
    private final CallsDeletedListener callListener;
    /**
     * Registered with the call store while resumed, and unregistered in onPause.
     */
    private final Completion dataChangeListener;

    /**
     * Edit mode for the message list. Its buttons live in edit_mode_container rather than in the
     * action-mode menu, so the menu hooks return false.
     */
    private final class EditModeCallback implements ActionMode.Callback {
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleanup is posted to the list, so it runs after the current callback returns.
            ChatActivity.this.messagesList.post(this::finishEditMode);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Each button receives this mode so that its action can finish it.
            ChatActivity.this.messageAdapter.setEditMode(true);
            ChatActivity.this.findViewById(R.id.edit_reset).setOnClickListener(v -> onResetClick(mode, v));
            ChatActivity.this.findViewById(R.id.edit_select_all).setOnClickListener(v -> onSelectAllClick(mode, v));
            ChatActivity.this.findViewById(R.id.edit_copy).setOnClickListener(v -> onCopyClick(mode, v));
            ChatActivity.this.findViewById(R.id.edit_forward).setOnClickListener(v -> onForwardClick(mode, v));
            ChatActivity.this.findViewById(R.id.edit_resend).setOnClickListener(v -> onResendClick(mode, v));
            ChatActivity.this.findViewById(R.id.edit_delete).setOnClickListener(v -> onDeleteClick(mode, v));
            ChatActivity.this.findViewById(R.id.edit_mode_container).setVisibility(View.VISIBLE);
            return true;
        }

        private void onResetClick(ActionMode mode, View view) {
            ChatActivity.this.setAllItemsChecked(mode, false);
        }

        private void onSelectAllClick(ActionMode mode, View view) {
            ChatActivity.this.setAllItemsChecked(mode, true);
        }

        private void onCopyClick(ActionMode mode, View view) {
            ChatActivity.this.copySelectedToClipboard(mode);
        }

        private void onForwardClick(ActionMode mode, View view) {
            ChatActivity.this.buildForwardText(mode);
        }

        private void onResendClick(ActionMode mode, View view) {
            ChatActivity.this.resendUnreadSelected(mode);
        }

        private void onDeleteClick(ActionMode mode, View view) {
            ChatActivity.this.deleteCheckedMessages(mode);
        }

        /**
         * Hides the bar, returns the rows to normal, clears actionMode so that a long press can
         * start edit mode again, and drops the checks.
         */
        private void finishEditMode() {
            ChatActivity.this.findViewById(R.id.edit_mode_container).setVisibility(View.GONE);
            ChatActivity.this.messageAdapter.setEditMode(false);
            ChatActivity.this.actionMode = null;
            ChatActivity.this.messagesList.clearChoices();
        }
    }
}
