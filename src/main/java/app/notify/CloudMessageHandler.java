package app.notify;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import push.EventPushPayload;
import push.ImPushPayload;
import ru.alloincognito.phone.R;

/**
 * Keeps the IM messages announced by push and not yet read, by event id, and tells the listener
 * which IM notification shows them: one message, a group of several, or none.
 */
public class CloudMessageHandler {

    public interface CloudListener {
        void showImNotification(String phone, String sender, String message, boolean isVibrate);

        void cancelImNotification();

        void showImNotificationGroup(String title, String text, List messages, String summary, boolean isVibrate);
    }

    private final Context context;
    private final CloudListener listener;
    private final Map<Long, ImPushPayload> pending = new LinkedHashMap<>();

    public CloudMessageHandler(Context context, CloudListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Starts over: the messages announced so far are dropped with their notification. */
    public void start() {
        pending.clear();
        listener.cancelImNotification();
    }

    public void handleImPayload(ImPushPayload payload) {
        pending.put(payload.getEventId(), payload);
        show(false);
    }

    /** The message was read or removed elsewhere: the notification shows the rest. */
    public void handleEventPayload(EventPushPayload payload) {
        if (pending.remove(payload.getEventId()) != null) {
            show(true);
        }
    }

    /** An update after a removal is posted without the default sound and vibration. */
    private void show(boolean isUpdate) {
        if (pending.isEmpty()) {
            listener.cancelImNotification();
            return;
        }
        String message = context.getString(R.string.im_push_message);
        if (pending.size() == 1) {
            ImPushPayload payload = pending.values().iterator().next();
            listener.showImNotification(payload.getImUser(), payload.getLocArg(), message, isUpdate);
            return;
        }
        List<String> lines = new ArrayList<>();
        for (ImPushPayload payload : pending.values()) {
            lines.add(payload.getLocArg() + ": " + message);
        }
        String title = context.getString(R.string.im_push_messages, pending.size());
        listener.showImNotificationGroup(title, lines.get(lines.size() - 1), lines,
                context.getString(R.string.app_name), isUpdate);
    }
}
