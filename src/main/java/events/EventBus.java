/*
 * Events are sent as broadcasts restricted to this app's package. Each listener is wrapped in its
 * own SoftphoneEventReceiver and registered on the application context. The listener-to-receiver
 * map lets unregister find the receiver it has to remove. sendEvent adds ACTION and the event
 * number to a copy of the caller's intent. dispatch then limits the copy to this package and
 * broadcasts it.
 */
package events;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import app.callforward.ActivityResultListener;
import ru.bralelix.rtuclient.core.SoftphoneEventReceiver;

/**
 * The app's in-process event bus: an event is a broadcast with action ACTION and its number in
 * EXTRA_EVENT_TYPE, limited to this package; each listener gets it through a
 * SoftphoneEventReceiver as onActivityResult2(number, intent).
 */
public class EventBus {
    public static final String ACTION = "com.switchray.rtuclient.rtu_event_action";
    public static final String EXTRA_EVENT_TYPE = "extras_event_type";

    private final Context context;
    /**
     * Keyed by listener, so a listener has at most one receiver. Guarded by this object's lock in
     * subscribe and unregister.
     */
    private final Map<ActivityResultListener, SoftphoneEventReceiver> receivers = new HashMap<>();

    public EventBus(Context context) {
        this.context = context.getApplicationContext();
    }

    public void register(ActivityResultListener listener) {
        subscribe(listener, new IntentFilter(ACTION));
    }

    /** The listener gets the app's broadcasts that match the filter. */
    public synchronized void subscribe(ActivityResultListener listener, IntentFilter filter) {
        // A second subscribe for the same listener is ignored, even with a different filter; to
        // change the filter, unregister first.
        if (receivers.containsKey(listener)) {
            return;
        }
        SoftphoneEventReceiver receiver = new SoftphoneEventReceiver(listener, filter);
        receivers.put(listener, receiver);
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the export flag can be passed; NOT_EXPORTED keeps broadcasts from other
            // apps out of this receiver.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public synchronized void unregister(ActivityResultListener listener) {
        // Unregistering a listener that was never registered finds no receiver and does nothing.
        SoftphoneEventReceiver receiver = receivers.remove(listener);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public void sendEvent(int eventType) {
        sendEvent(eventType, new Intent());
    }

    public void sendEvent(int eventType, Intent data) {
        // The caller's intent is copied first, so its own action and extras are left as they were.
        dispatch(new Intent(data).setAction(ACTION).putExtra(EXTRA_EVENT_TYPE, eventType));
    }

    /** Sends an intent that already carries ACTION and EXTRA_EVENT_TYPE. */
    public void dispatch(Intent event) {
        // setPackage changes the passed intent itself and keeps the broadcast within this app.
        context.sendBroadcast(event.setPackage(context.getPackageName()));
    }
}
