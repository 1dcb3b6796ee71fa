/*
 * Passes broadcasts whose action matches the filter to a listener as onActivityResult2(eventType,
 * intent). The event type comes from the extras_event_type extra and defaults to 0 when the key or
 * the extras are missing. The no-argument constructor leaves filter and listener null, so that
 * instance matches no action. Any exception during handling is logged with the class-loader chains
 * of the receiver and of the bundle, then rethrown wrapped in a RuntimeException.
 */
package ru.bralelix.rtuclient.core;

import app.callforward.ActivityResultListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.imageloader.Logger2;

public class SoftphoneEventReceiver extends BroadcastReceiver {

    private ActivityResultListener listener;
    private IntentFilter filter;

    public SoftphoneEventReceiver() {}

    public SoftphoneEventReceiver(ActivityResultListener listener, IntentFilter filter) {
        this.filter = filter;
        this.listener = listener;
    }

    public boolean matchesAction (String action) {
        // A null filter matches nothing, so the broadcast is ignored.
        return null != filter && filter.matchAction(action);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (null != intent && matchesAction(intent.getAction())) {
                int eventType = 0;
                if (intent.getExtras() != null) {
                    // The loader is set before the first read so that Parcelable values in the
                    // bundle unmarshal with this app's classes.
                    intent.setExtrasClassLoader(this.getClass().getClassLoader());
                    eventType = intent.getExtras().getInt("extras_event_type", 0);
                }

                if (null != listener) {
                    listener.onActivityResult2(eventType, intent);
                }
            }
        } catch (Exception e) {

            // The intent is non-null here, because the try only does work after the null check
            // passes.
            if (intent.getExtras() != null) {

                // dump class loader hierarchies to diagnose unmarshalling failures
                ClassLoader rcvrCl = this.getClass().getClassLoader();
                Logger2.tagDebug(SoftphoneEventReceiver.class.getSimpleName(), "Receiver class loader hierarchy: ");
                // Walks up through getParent until the bootstrap loader, which is reported as
                // null.
                while (null != rcvrCl) {
                    Logger2.tagDebug(SoftphoneEventReceiver.class.getSimpleName(), "[rcvr->] " + rcvrCl);
                    rcvrCl = rcvrCl.getParent();
                }
                Logger2.tagDebug(SoftphoneEventReceiver.class.getSimpleName(), "[rcvr->] <null>");

                ClassLoader bundleCl = intent.getExtras().getClassLoader();
                Logger2.tagDebug(SoftphoneEventReceiver.class.getSimpleName(), "Bundle class loader hierarchy: ");
                while (null != bundleCl) {
                    Logger2.tagDebug(SoftphoneEventReceiver.class.getSimpleName(), "[bndl->] " + bundleCl);
                    bundleCl = bundleCl.getParent();
                }
                Logger2.tagDebug(SoftphoneEventReceiver.class.getSimpleName(), "[bndl->] <null>");
            }

            // Only the filter's first action is logged; the text 0 appears when there is no
            // filter.
            Logger2.error("Exception while processing incoming event [filter with action=" + (filter == null? "0": filter.getAction(0)) + ", listener=" + listener + ", event=" + intent + "]", e);
            // Rethrowing makes the failure surface as a crash of the receiver instead of being
            // dropped.
            throw new RuntimeException(e);
        }

    }
}
