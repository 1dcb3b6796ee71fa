/*
 * Feeds a chat ListView with one time-ordered sequence: rows of a message cursor interleaved with
 * call records held as Session objects. swapCursor and setEntries both end in rebuildDividers,
 * which merges the two sources by time and records the list positions where calls sit.
 * toCursorPosition and findDividerIndex then map any list position back into the cursor or the
 * call list. The single cursor is shared and moved by many methods, so each reader positions it
 * right before reading. Row view types are MessageType ordinals chosen from day boundaries,
 * neighbouring rows' direction and adjacent calls, and edit mode adds checkboxes kept in step with
 * the ListView's checked positions.
 */
package chat;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.account2.ImLoginResolver;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.sip2.CallDirection;
import app.sip2.Session;
import app.imageloader.CallUtils;
import app.imageloader.ViewUtils;

import ru.alloincognito.phone.R;

/**
 * Адаптер чата: выводит сообщения из курсора вперемешку с записями о звонках,
 * упорядоченными по времени события.
 */
public class MessageAdapter extends ArrayAdapter {

    /**
     * Kept to read and drive its checked-item positions when row checkboxes change in edit mode.
     */
    private final ListView listView;

    /**
     * When true, every bound row shows a checkbox wired to the list's selection; changed only
     * through setEditMode.
     */
    private boolean isEditMode;

    public MessageAdapter(Context context, ListView listView, ImLoginResolver store) {
        // Resource id 0 is never inflated, because getView is overridden and builds every row
        // itself.
        super(context, 0);
        this.context = context;
        imLoginResolver = store;
        this.listView = listView;
        cursor = null;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Formats are built once here with getAppLocale, so a later locale change affects only a
        // new adapter.
        timeFormat = new SimpleDateFormat("HH:mm", getAppLocale());
        // The date pattern comes from a string resource, so it can differ per language.
        dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.date_format), getAppLocale());
        monthDayFormat = new SimpleDateFormat("dd MMMM", getAppLocale());
        dangerTextColor = context
                .getResources().getColor(R.color.danger_text_color);
        generalTextColor = context.getResources().getColor(R.color.general_text_color);

    }

    private final ImLoginResolver imLoginResolver;
    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat monthDayFormat;
    private int dangerTextColor;
    private int generalTextColor;
    /**
     * The one cursor shared by getItem, getView and the type helpers; each of them moves it, so
     * its position never carries over between calls and must be set before reading.
     */
    private Cursor cursor;
    private Context context;
    /**
     * Call records as Session objects, in the order given to setEntries; rebuildDividers consumes
     * them in that order, so they are expected in ascending time like the cursor rows.
     */
    private ArrayList entries = new ArrayList();
    private LayoutInflater inflater;
    /**
     * One past the later of the last cursor row's time and the last call's time, recomputed by
     * rebuildDividers and read by getNewestTime.
     */
    private long nextStableTime = 0;

    /**
     * Позиции в списке, на которых стоят записи о звонках.
     */
    private ArrayList dividerPositions = new ArrayList();

    /**
     * Ссылки на элементы view строки списка, хранится в тэге view.
     */
    private static class SmartView {
        /**
         * Set only for call rows, and passed on to performItemClick when a checkbox changes.
         */
        ViewGroup parent;
        /**
         * The message row's _id, stored at bind time.
         */
        int id;
        TextView messageText;
        TextView subText;
        ImageView image;
        ImageView smsIcon;
        TextView timeText;
        TextView dateText;
        TextView smsText;
        ViewGroup messageContainer;
        ImageView refreshIcon;
        ProgressBar progressBar;
        CheckBox checkBox;
        /**
         * Bitmap decoded from the preview blob and owned by this holder; bindMessageView recycles
         * it before binding the view again.
         */
        Bitmap previewBitmap;
        /**
         * Set by bindMessageView and read by isItemDeleted; call rows never set it, so it stays
         * false for them.
         */
        boolean deleted = false;
    }

    /**
     * Index of the call entry at a list position, or -1 when that position holds a message; the
     * int is boxed for indexOf.
     */
    private int findDividerIndex(int position) {
        return dividerPositions.indexOf(position);
    }

    /**
     * Subtracts the number of calls placed before the position, relying on dividerPositions being
     * ascending. Example: with calls at 1 and 4, position 3 passes 1, stops at 4 with i = 1 and
     * gives cursor row 2; position 5 passes both and gives 5 - 2 = 3. Meant for message positions
     * only.
     */
    private int toCursorPosition(int position) {
        for (int i = 0; i < dividerPositions.size(); i++) {
            int divider = (Integer) dividerPositions.get(i);
            if (divider > position)
                return position - i;
        }
        return position - dividerPositions.size();
    }

    /**
     * Создает view сообщения по текущему положению курсора.
     *
     * @param cursor курсор, установленный на сообщение
     * @param parent ViewGroup списка ListView
     * @return созданный view с {@link SmartView} в тэге
     */
    private View createMessageView(Cursor cursor, ViewGroup parent, boolean isFirst, boolean isLast, boolean twoBefore, boolean twoAfter) {
        SmartView holder = new SmartView();
        // The type picks the layout, and the same computation in getItemViewType decides which
        // recycled view ListView hands back, so a rebound view always carries the layout of its
        // type.
        MessageType messageType = MessageType.values()[resolveMessageType(cursor, isFirst, isLast, twoBefore, twoAfter)];
        View view;
        switch (messageType) {
            case INCOMING:
            case INCOMING_WITHOUT_TIME:
            case INCOMING_STACKED_WITHOUT_TIME:
            case INCOMING_STACKED:
                view = inflater.inflate(R.layout.chat_message_incoming, parent, false);
                break;
            case OUTGOING:
            case OUTGOING_STACKED:
                view = inflater.inflate(R.layout.chat_message_outgoing, parent, false);
                // Only the outgoing layout's status icon and status text are looked up; other
                // message layouts leave them null, and bindMessageView touches them only for
                // outgoing types.
                holder.smsIcon = (ImageView) view.findViewById(R.id.ivStatus);
                holder.smsText = (TextView) view.findViewById(R.id.tvSms);
                break;
            case DELETED:
                view = inflater.inflate(R.layout.chat_message_deleted, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.chat_message_outgoing, parent, false);
                break;
        }
        holder.messageText = (TextView) view.findViewById(R.id.tvMessage);
        holder.timeText = (TextView) view.findViewById(R.id.tvTime);
        holder.messageContainer = (ViewGroup) view.findViewById(R.id.messageContainer);
        holder.dateText = (TextView) view.findViewById(R.id.tvDate);
        holder.refreshIcon = (ImageView) view.findViewById(R.id.icon_refresh);
        holder.image = (ImageView) view.findViewById(R.id.ivImage);
        holder.checkBox = (CheckBox) view.findViewById(R.id.edit_mode_checkbox);
        // findViewById returns null for views a layout lacks, so the image and progress bar are
        // checked before use.
        if (holder.image != null) {
            holder.image.setClipToOutline(true);
        }
        holder.progressBar = (ProgressBar) view.findViewById(R.id.pbFileTransfer);
        if (holder.progressBar != null) {
            ViewUtils.hide(holder.progressBar);
        }
        if (holder.image != null) {
            ViewUtils.hide(holder.image);
        }
        // The holder rides in the tag so getView can rebind a recycled view without new lookups.
        view.setTag(holder);
        return view;
    }

    /**
     * Создает view записи о звонке.
     *
     * @param parent ViewGroup списка ListView
     * @return созданный view с {@link SmartView} в тэге
     */
    private View createCallView(ViewGroup parent) {
        SmartView holder = new SmartView();
        View view = inflater.inflate(R.layout.chat_message_call, parent, false);
        // Only call rows keep the list here, for performItemClick in onCallChecked.
        holder.parent = parent;
        holder.messageText = (TextView) view.findViewById(R.id.tvMessage);
        holder.smsIcon = (ImageView) view.findViewById(R.id.ivStatus);
        holder.timeText = (TextView) view.findViewById(R.id.tvTime);
        holder.dateText = (TextView) view.findViewById(R.id.tvDate);
        holder.refreshIcon = (ImageView) view.findViewById(R.id.icon_refresh);
        holder.subText = (TextView) view.findViewById(R.id.tvSubMessage);
        holder.messageContainer = (ViewGroup) view.findViewById(R.id.messageContainer);
        holder.checkBox = (CheckBox) view.findViewById(R.id.edit_mode_checkbox);
        view.setTag(holder);
        return view;
    }

    /**
     * Truncates to local midnight in place, so two Calendars then compare by day alone.
     */
    private static void clearTimeOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Связать новый курсор с адаптером, сказав new-event если добавились новые строчки
     * относительно старого курсора
     */
    public boolean swapCursor(Cursor cursor) {
        // Stays true when either cursor is null or empty, so a first load or a swap to or from an
        // empty cursor counts as a new event.
        boolean newEvent = true;

        // сравниваем время последних событий старого и нового курсора
        if (this.cursor != null && cursor != null && (this.cursor.getCount() > 0 && cursor.getCount() > 0)) {
            this.cursor.moveToLast();
            cursor.moveToLast();
            // The new cursor's column index is used on both cursors, and both are left on their
            // last rows; equal last times give false.
            int columnTimeEvent = cursor.getColumnIndex("event_time");
            newEvent = (cursor.getLong(columnTimeEvent) > this.cursor.getLong(columnTimeEvent));
        }

        this.cursor = cursor;
        // Rebuilding after the swap recomputes call positions and notifies the list.
        rebuildDividers();
        return newEvent;
    }

    @Override
    public int getCount() {
        // With no cursor the list holds only the call entries.
        return cursor == null ? dividerPositions.size() : (dividerPositions.size() + cursor.getCount());
    }

    /**
     * Возвращает запись о звонке либо курсор, установленный на сообщение с этой позицией.
     */
    @Override
    public Object getItem(int index) {
        // A call position yields its Session; any other position yields the shared cursor itself,
        // moved to the row, so the caller must read it before anything else moves it.
        if (dividerPositions.contains(index)) {
            return entries.get(findDividerIndex(index));
        } else {
            cursor.moveToPosition(toCursorPosition(index));
            return cursor;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an item's id changes whenever a call or row is inserted
        // before it.
        return position;
    }

    /**
     * Ordinals double as view type numbers 0 to 7, and getViewTypeCount returns the constant
     * count, so adding or reordering constants changes which recycled layouts match a type.
     */
    public enum MessageType {
        OUTGOING, INCOMING, OUTGOING_STACKED, INCOMING_STACKED,
        INCOMING_WITHOUT_TIME, INCOMING_STACKED_WITHOUT_TIME,
        DELETED,
        CALL
    }

    /**
     * Expects the cursor on the row to classify. Callers pass the day-boundary flags as
     * haveGapBefore and haveGapAfter, and whether a call sits directly before or after as the
     * two-items flags. Neighbour peeks see only cursor rows, so an interleaved call is caught
     * through those flags.
     */
    private int resolveMessageType(Cursor cursor, boolean haveGapBefore,
                                   boolean haveGapAfter, boolean isTwoItemsBefore, boolean isTwoItemsAfter) {
        // previousSameDirection ends up holding whether the previous row is incoming; for the
        // first row its default is the opposite of the row's own direction, so an incoming first
        // row counts as following an outgoing one and opens a group.
        boolean previousSameDirection = !isIncoming(cursor);
        boolean isDeleted = isDeleted(cursor);//удален ли текущий элемент

        if (!cursor.isFirst()) {
            // The step back is undone right away, so the cursor ends on the row it started on.
            cursor.moveToPrevious();
            previousSameDirection = isIncoming(cursor);//является ли предыдущий элемент входящим
            cursor.moveToNext();
        }

        // Same default at the end: an outgoing last row gets true, which
        // resolveOutgoingMessageType maps to OUTGOING.
        boolean nextSameDirection = !isIncoming(cursor);
        if (!cursor.isLast()) {
            cursor.moveToNext();
            nextSameDirection = isIncoming(cursor);//является ли следующий элемент входящим
            cursor.moveToPrevious();
        }

        MessageType type = isIncoming(cursor) ? resolveIncomingMessageType(haveGapBefore, haveGapAfter,
                isTwoItemsBefore, isTwoItemsAfter, previousSameDirection, nextSameDirection) :
                resolveOutgoingMessageType(haveGapAfter, isTwoItemsBefore, isTwoItemsAfter,
                        previousSameDirection, nextSameDirection);

        // A deleted row overrides whatever direction-based type was picked.
        if (isDeleted) {
            type = MessageType.DELETED;
        }
        // Returned as an ordinal because getItemViewType needs an int.
        return type.ordinal();
    }

    private static Locale getAppLocale() {
        // Only Russian, English and Spanish defaults are kept; any other language falls back to
        // Locale.US for the time and date patterns.
        String language = Locale.getDefault().getLanguage();
        return (language.equals("ru") || language.equals("en") || language.equals("es")) ? Locale.getDefault() : Locale.US;
    }

    private static boolean isDeleted(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("deleted")) != 0;
    }

    /**
     * <p>Проверяет, приходится ли элемент под индексом <code>index</code> на другой день, чем предыдущий.</p>
     *
     * @param index индекс проверяемого элемента в списке
     * @return {@code true}, если это первый или конечный индекс либо дни элементов различаются, {@code false} - в иных случаях
     */
    private boolean isDateBoundary(int index) {
        // Index equal to getCount arises when callers probe index + 1 for the last row, so the
        // last row always counts as ending its day; index 0 always starts one.
        if (index == 0 || index == getCount()) {
            return true;
        }
        Calendar currentItemDate = Calendar.getInstance();
        // A call's day comes from getTimeout and a message's day from event_time, so a boundary
        // can fall between a call and a message.
        if (dividerPositions.contains(index)) {
            Date current = new Date(((Session) entries.get(findDividerIndex(index))).getTimeout());
            currentItemDate.setTime(current);
        } else {
            // This moves the shared cursor; callers set it again before reading the row.
            cursor.moveToPosition(toCursorPosition(index));
            currentItemDate.setTime(new Date(cursor.getLong(cursor.getColumnIndex("event_time"))));
        }
        Calendar prevItemDate = Calendar.getInstance();
        if (dividerPositions.contains(index - 1)) {
            Date prev = new Date(((Session) entries.get(findDividerIndex(index - 1))).getTimeout());
            prevItemDate.setTime(prev);
        } else {
            cursor.moveToPosition(toCursorPosition(index - 1));
            prevItemDate.setTime(new Date(cursor.getLong(cursor.getColumnIndex("event_time"))));
        }
        clearTimeOfDay(currentItemDate);
        clearTimeOfDay(prevItemDate);
        // Example: 23:50 and 00:10 of the next day truncate to different midnights, so this gives
        // true.
        return !currentItemDate.equals(prevItemDate);
    }

    private MessageType resolveOutgoingMessageType(boolean haveGapAfter, boolean isTwoItemsBefore,
                                                   boolean isTwoItemsAfter, boolean previousSameDirection, boolean nextSameDirection) {
        // An outgoing row keeps the full OUTGOING form when a new day starts after it, the next
        // row is incoming, or a call follows. Otherwise the next row continues the outgoing run
        // and this row becomes OUTGOING_STACKED.
        return haveGapAfter || nextSameDirection || isTwoItemsAfter ?
                MessageType.OUTGOING :
                MessageType.OUTGOING_STACKED;
    }

    private boolean isStatusVisible(String remoteId) {
        // Status text shows only when imLoginResolver does not treat the remote id as a SIP
        // address.
        return !imLoginResolver.isSipAddress(remoteId);
    }

    private MessageType resolveIncomingMessageType(boolean haveGapBefore, boolean haveGapAfter,
                                                   boolean isTwoItemsBefore, boolean isTwoItemsAfter, boolean previousSameDirection, boolean nextSameDirection) {
        // True while the next row is incoming on the same day with no call between, meaning the
        // incoming run continues; it selects the _WITHOUT_TIME variants.
        boolean needToShowTime = nextSameDirection && !isTwoItemsAfter &&
                !haveGapAfter;
        // The row opens a group after a day boundary, an outgoing row or a call; otherwise it is
        // stacked. Example: three incoming rows on one day between outgoing ones give
        // INCOMING_WITHOUT_TIME, INCOMING_STACKED_WITHOUT_TIME and INCOMING_STACKED.
        return (haveGapBefore || !previousSameDirection || isTwoItemsBefore) ?
                (needToShowTime ? MessageType.INCOMING_WITHOUT_TIME : MessageType.INCOMING) :
                (needToShowTime ? MessageType.INCOMING_STACKED_WITHOUT_TIME : MessageType.INCOMING_STACKED);
    }

    private static boolean isIncoming(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("incoming")) != 0;
    }

    private void onMessageChecked(int position, SmartView view, CompoundButton compoundButton, boolean isChecked) {
        // Clicks the item only when the checkbox disagrees with the list's checked state. When
        // binding calls setChecked with the list's own value, the states agree and no click
        // happens, which keeps a toggle from looping back.
        if (isChecked != listView.getCheckedItemPositions().get(position))
            listView.performItemClick(view.parent, position, getItemId(position));
    }

    private void onCallChecked(int position, SmartView view, CompoundButton compoundButton, boolean isChecked) {
        // Same guard as for message rows, applied to call rows.
        if (isChecked != listView.getCheckedItemPositions().get(position))
            listView.performItemClick(view.parent, position, getItemId(position));
    }

    /**
     * Раскладывает записи о звонках между сообщениями курсора по времени события.
     */
    private void rebuildDividers() {
        // Positions are rebuilt from scratch, so they always match the current cursor and entries.
        dividerPositions.clear();
        int pointer = 0;
        int position = 0;
        long minCursorTime = 0;
        long maxDividerTime = 0;
        if (cursor != null && cursor.getCount() > 0) {
            if (entries.size() > 0) {
                cursor.moveToFirst();
                // Merge walk over two time-ordered sources. At each list position the call at
                // pointer is placed if the current row's event_time is later than that call's
                // time; otherwise the row takes the position and the cursor advances. Ties put the
                // message first. Example: rows at 10, 20 and 30 with calls at 15 and 25 give calls
                // at positions 1 and 3.
                do {
                    long time = cursor.getLong(cursor.getColumnIndex("event_time"));
                    if (time > ((Session) entries.get(pointer)).getTimeout()) {
                        dividerPositions.add(position);
                        pointer++;
                    } else {
                        cursor.moveToNext();
                    }
                    position++;
                } while (!cursor.isAfterLast() && (pointer < entries.size()));
            }
            // minCursorTime takes the last row's event_time, the latest one when rows ascend.
            cursor.moveToLast();
            minCursorTime = cursor.getLong(cursor.getColumnIndex("event_time"));
        }
        if (entries.size() > 0) {
            maxDividerTime = ((Session) entries.get(entries.size() - 1)).getTimeout();
        }
        // Calls left once the cursor runs out, or all calls when there are no rows, follow the
        // last placed position. Example: a row at 10 and calls at 5 and 20 give calls at 0 and 2.
        for (int i = pointer; i < entries.size(); i++, position++) {
            dividerPositions.add(position);
        }
        // Example: a last row at 1000 and a last call at 1500 give 1501.
        nextStableTime = minCursorTime > maxDividerTime ? minCursorTime + 1 : maxDividerTime + 1;
        // Notifying here makes both swapCursor and setEntries refresh the list.
        notifyDataSetChanged();
    }

    private static final int viewTypes = MessageType.values().length;

    @Override
    public int getViewTypeCount() {
        return viewTypes;
    }

    @Override
    public int getItemViewType(int index) {
        // Calls always map to CALL. A message gets the same classification bindMessageView uses,
        // built from the day boundaries of this and the next position and from calls directly
        // around it.
        if (dividerPositions.contains(index)) {
            return MessageType.CALL.ordinal();
        } else {
            boolean isFirst = isDateBoundary(index);
            boolean isLast = isDateBoundary(index + 1);
            // Set again because isDateBoundary moved the cursor.
            cursor.moveToPosition(toCursorPosition(index));
            return resolveMessageType(cursor, isFirst, isLast, dividerPositions.contains(index - 1), dividerPositions.contains(index + 1));
        }
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        // Day flags are computed once and reused for both creating and binding the view.
        boolean isFirst = isDateBoundary(index);
        boolean isLast = isDateBoundary(index + 1);
        // ListView recycles by getItemViewType, so a convertView already has the layout for this
        // type and only new views are inflated.
        if (view == null) {
            if (getItemViewType(index) == MessageType.CALL.ordinal()) {
                view = createCallView(parent);
            } else {
                // getItemViewType just moved the cursor, so it is set again before creating the
                // view.
                cursor.moveToPosition(toCursorPosition(index));
                view = createMessageView(cursor, parent, isFirst, isLast, dividerPositions.contains(index - 1), dividerPositions.contains(index + 1));
            }
        }
        if (getItemViewType(index) == MessageType.CALL.ordinal()) {
            // findDividerIndex gives the entry index for the data, while index stays the list
            // position for the checkbox.
            bindCallView(view, context, findDividerIndex(index), isFirst, index);
        } else {
            // Set again because the second getItemViewType call moved the cursor.
            cursor.moveToPosition(toCursorPosition(index));
            bindMessageView(view, context, cursor, isFirst, isLast, dividerPositions.contains(index - 1), dividerPositions.contains(index + 1), index);
        }
        return view;
    }

    private View bindCallView(View view, Context context, int index, boolean isFirst, int messageIndex) {
        SmartView smartView = (SmartView) view.getTag();

        Session item = (Session) entries.get(index);
        boolean isInbound = CallDirection.INCOMING.equals(item.getDirection());
        boolean missed = CallUtils.isMissedCall(item);

        // A missed call takes precedence over direction for the label, colour and icon; direction
        // alone picks the background.
        int resId = missed
                ? R.string.message_missing_call
                : isInbound ? R.string.message_incoming_call : R.string.message_outgoing_call;
        smartView.messageText.setText(context.getString(resId));
        smartView.messageText.setTextColor(missed ? dangerTextColor : generalTextColor);
        smartView.subText.setVisibility(missed ? View.GONE : View.VISIBLE);
        int bgResId = isInbound ? R.drawable.call_msg_incoming_bg : R.drawable.call_msg_outbound_bg;
        smartView.messageContainer.setBackgroundResource(bgResId);
        if (!missed) {
            String text = context.getString(R.string.message_duration_call);
            // getPort is treated as total seconds: 125 gives minutes 2 and seconds 5, appended as
            // 02:05 after the label.
            int seconds = item.getPort() % 60;
            int minutes = item.getPort() / 60;
            smartView.subText.setText(text + String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
        }
        resId = missed
                ? R.drawable.ic_missed
                : isInbound ? R.drawable.ic_incoming : R.drawable.ic_outbound;
        smartView.smsIcon.setImageResource(resId);
        // Boxing to Long lets DateFormat.format(Object) take the value as milliseconds.
        smartView.timeText.setText(timeFormat.format((Long) item.getTimeout()));
        if (isFirst) {
            smartView.dateText.setVisibility(View.VISIBLE);
            smartView.dateText.setText(formatDate(item.getTimeout(), context));
        } else {
            smartView.dateText.setVisibility(View.GONE);
        }
        // The listener is attached before setChecked, so the guard in onCallChecked sees equal
        // states. In normal mode the listener is cleared, so a recycled checkbox cannot click an
        // old position.
        if (isEditMode) {
            smartView.checkBox.setVisibility(View.VISIBLE);
            smartView.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onCallChecked(messageIndex, smartView, compoundButton, isChecked));
            smartView.checkBox.setChecked(listView.getCheckedItemPositions().get(messageIndex));
        } else {
            smartView.checkBox.setVisibility(View.GONE);
            smartView.checkBox.setOnCheckedChangeListener(null);
        }
        return view;
    }

    private void bindMessageView(View view, Context context, Cursor cursor, boolean isFirst, boolean isLast, boolean twoBefore, boolean twoAfter, int messageIndex) {
        SmartView smartView = (SmartView) view.getTag();
        final int eventType = 1;
        // A deleted row stops here with only the flag set; nothing else in its view is updated.
        if (isDeleted(cursor)) {
            smartView.deleted = true;
            return;
        } else {
            smartView.deleted = false;
        }

        if (smartView.refreshIcon != null)
            smartView.refreshIcon.setVisibility(View.GONE);

        // A recycled view may still hold the previous row's preview; it is detached from the
        // ImageView before recycle, so a recycled bitmap is never drawn.
        if (smartView.previewBitmap != null) {
            smartView.image.setImageDrawable(null);
            smartView.previewBitmap.recycle();
            smartView.previewBitmap = null;
        }


        // When event_type equals 1 and the layout has an image view, the row shows an image, with
        // an optional progress bar, in place of the text.
        if (smartView.image != null && cursor.getInt(cursor.getColumnIndex("event_type")) == eventType) {
            ViewUtils.hide(smartView.messageText);
            ViewUtils.show(smartView.image);
            final int COMPLETED_STATUS = 2;
            final int IN_PROGRESS_STATUS = 1;
            int isCompleted = cursor.getInt(cursor.getColumnIndex("completed"));
            // Until completed reaches COMPLETED_STATUS the embedded preview blob is decoded; a
            // null blob or a failed decode leaves the image empty.
            if (isCompleted != COMPLETED_STATUS) {
                int MMSColumn = cursor.getColumnIndex("preview");
                byte[] mmsPhotoPreview = cursor.getBlob(MMSColumn);
                if (mmsPhotoPreview != null) {
                    smartView.previewBitmap = BitmapFactory.decodeByteArray(mmsPhotoPreview, 0, mmsPhotoPreview.length);
                }
                if (smartView.previewBitmap != null) {
                    smartView.image.setImageBitmap(smartView.previewBitmap);
                }
            } else {
                String path = cursor.getString(cursor.getColumnIndex("filename"));
                if (path != null) {
                    ImageLoader.getInstance().displayImage("file://" + path, smartView.image);
                }
            }
            // The bar shows downloaded against size from the row only while completed equals
            // IN_PROGRESS_STATUS.
            if (isCompleted == IN_PROGRESS_STATUS) {
                int max = cursor.getInt(cursor.getColumnIndex("size"));
                int downloadedBytes = cursor.getInt(cursor.getColumnIndex("downloaded"));
                ViewUtils.show(smartView.progressBar);
                smartView.progressBar.setProgress(downloadedBytes);
                // Max is reset only when it differs from the current one.
                if (smartView.progressBar.getMax() != max) {
                    smartView.progressBar.setMax(max);
                }
            } else {
                ViewUtils.hide(smartView.progressBar);
            }
        } else {
            ViewUtils.show(smartView.messageText);
            ViewUtils.hide(smartView.image);
            ViewUtils.hide(smartView.progressBar);
        }
        // The text is set even for image rows, where messageText is hidden.
        smartView.id = cursor.getInt(cursor.getColumnIndex("_id"));
        String messageBodyText = (cursor.getString(cursor.getColumnIndex("message_text")));
        smartView.messageText.setText(messageBodyText);
        // Recomputed here to choose which time and status views to fill; resolveMessageType leaves
        // the cursor back on this row.
        MessageType messageType = MessageType.values()[resolveMessageType(cursor, isFirst, isLast, twoBefore, twoAfter)];
        Date time = new Date(cursor.getLong(cursor.getColumnIndex("event_time")));
        String name = cursor.getString(cursor.getColumnIndex("remote_id"));

        switch (messageType) {
            case INCOMING:
            case INCOMING_WITHOUT_TIME:
            case INCOMING_STACKED_WITHOUT_TIME:
            case INCOMING_STACKED:
                smartView.timeText.setText(timeFormat.format(time));
                break;
            case OUTGOING:
            case OUTGOING_STACKED:
                smartView.timeText.setText(timeFormat.format(time));
                // The icon starts INVISIBLE, keeping its space, and updateStatusIcons then sets it
                // from the row.
                smartView.smsIcon.setVisibility(View.INVISIBLE);
                smartView.smsText.setVisibility(isStatusVisible(name) ? View.VISIBLE : View.GONE);
                updateStatusIcons(smartView, cursor);
                break;
            default:
                break;
        }
        // The date header shows only on the first row of each day.
        if (isFirst) {
            smartView.dateText.setVisibility(View.VISIBLE);
            smartView.dateText.setText(formatDate(cursor.getLong(cursor.getColumnIndex("event_time")), context));
        } else {
            smartView.dateText.setVisibility(View.GONE);
        }
        if (isEditMode) {
            smartView.checkBox.setVisibility(View.VISIBLE);
            smartView.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onMessageChecked(messageIndex, smartView, compoundButton, isChecked));
            smartView.checkBox.setChecked(listView.getCheckedItemPositions().get(messageIndex));
        } else {
            smartView.checkBox.setVisibility(View.GONE);
            smartView.checkBox.setOnCheckedChangeListener(null);
        }
    }

    private String formatDate(long timestamp, Context context) {
        // Picks a label with strict thresholds, newest first: after today's midnight gives today,
        // after yesterday's midnight gives yesterday, after weekStart gives day and month, and
        // anything older gets the resource date pattern.
        Calendar today = Calendar.getInstance();
        clearTimeOfDay(today);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        clearTimeOfDay(yesterday);
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_YEAR, -2);
        Calendar weekStart = Calendar.getInstance();
        // weekStart is not truncated, so it sits at the current time of day. Example: on day 69 of
        // the year, subtracting 69 days steps back into the previous year.
        weekStart.add(Calendar.DAY_OF_YEAR, -today.get(Calendar.DAY_OF_YEAR));
        // последний день предыдущего года

        if (timestamp > today.getTimeInMillis())
            return context.getResources().getString(R.string.today);
        if (timestamp > yesterday.getTimeInMillis())
            return context.getResources().getString(R.string.yesterday);
        if (timestamp > weekStart.getTimeInMillis())
            return monthDayFormat.format(timestamp);
        return dateFormat.format(timestamp);
    }

    private void updateStatusIcons(SmartView view, Cursor cursor) {
        // Status depends on event_id and is_new. Time is hidden when event_id is 0; otherwise a
        // non-zero is_new (not read by the peer yet) shows ic_sent and zero (read) shows ic_read,
        // both with the time shown.
        if (cursor.getInt(cursor.getColumnIndex("event_id")) == 0) {
            view.smsIcon.setVisibility(View.VISIBLE);
            view.smsIcon.setImageResource(R.drawable.ic_sending);
            view.timeText.setVisibility(View.GONE);
            view.refreshIcon.setVisibility(View.GONE);
        }
        // These two branches cover a non-zero event_id, so the final else runs exactly when
        // event_id is 0, after the sending icon was set above.
        if (cursor.getInt(cursor.getColumnIndex("is_new")) != 0 && cursor.getInt(cursor.getColumnIndex("event_id")) != 0) {
            view.smsIcon.setVisibility(View.GONE);
            view.timeText.setVisibility(View.VISIBLE);
            view.smsIcon.setVisibility(View.VISIBLE);
            view.smsIcon.setImageResource(R.drawable.ic_sent);
            if (view.refreshIcon != null)
                view.refreshIcon.setVisibility(View.GONE);
        } else if (cursor.getInt(cursor.getColumnIndex("is_new")) == 0 && cursor.getInt(cursor.getColumnIndex("event_id")) != 0) {
            view.smsIcon.setVisibility(View.VISIBLE);
            view.smsIcon.setVisibility(View.VISIBLE);
            view.smsIcon.setImageResource(R.drawable.ic_read);
            view.timeText.setVisibility(View.VISIBLE);
            if (view.refreshIcon != null)
                view.refreshIcon.setVisibility(View.GONE);
        } else {
            view.timeText.setVisibility(View.GONE);
        }
    }

    /**
     * notifyDataSetChanged rebinds the visible rows, so their checkboxes appear or hide at once.
     */
    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        notifyDataSetChanged();
    }

    /**
     * @return время последней записи о звонке либо 0, если записей нет
     */
    public long getLastMessageTime() {
        return entries.isEmpty() ? 0 : ((Session) entries.get(entries.size() - 1)).getTimeout();
    }

    public long getNewestTime() {
        // Yields a time later than every loaded row and call even when the device clock lags
        // behind them. Example: nextStableTime 1501 with a clock at 1200 gives 1501.
        return Math.max(System.currentTimeMillis(), nextStableTime);
    }

    /**
     * Проверяет удалено ли сообщение по статусу, сохраненному в тэге view
     */
    public boolean isItemDeleted(View view) {
        // Reads the flag stored by bindMessageView, so it reflects the row last bound to this
        // view.
        return ((SmartView) view.getTag()).deleted;
    }

    public void setEntries(List messages) {
        // Replaces all calls while keeping the given order; rebuildDividers then merges them with
        // the cursor and refreshes the list.
        entries.clear();
        entries.addAll(messages);
        rebuildDividers();
    }
}
