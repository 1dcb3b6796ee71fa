/*
 * Endpoints are kept in a static map by name, shared by every instance in the process. bind and
 * unbind copy the list of other endpoints under the map's lock and run callbacks only after
 * releasing it. So a handler that binds, unbinds or sends from a callback does not do so while the
 * map is locked. Each callback runs in the receiving endpoint's own mode, posted to the main
 * looper or run at once, depending on that endpoint's async flag, not on the caller's.
 */
package org.bralelix.rtu.im.communicator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named endpoints of the messaging link inside the process. bind makes an endpoint reachable by its
 * name and tells it and every other bound endpoint of each other (onNewConnection); unbind tells the
 * others it is gone (onLostConnection); send hands a copy of the Message to the named endpoint.
 */
public class Communicator {

    public interface MessageHandler {
        void handleMessage(String from, Message msg);

        void onNewConnection(String from);

        void onLostConnection(String from);
    }

    /**
     * A LinkedHashMap, so bind and unbind notify the others in the order they were first bound.
     */
    private static final Map<String, Communicator> endpoints = new LinkedHashMap<>();

    private final MessageHandler handler;
    private final String name;
    /**
     * True: callbacks are posted to the main looper, so they run after the caller returns.
     */
    private final boolean async;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Communicator(MessageHandler handler, String name, boolean async) {
        this.handler = handler;
        this.name = name;
        this.async = async;
    }

    public void bind(Context context) {
        List<Communicator> others = new ArrayList<>();
        synchronized (endpoints) {
            // A new endpoint with a name already bound replaces the old one in the map; the old
            // one is not told of it.
            endpoints.put(name, this);
            for (Communicator other : endpoints.values()) {
                if (other != this) {
                    others.add(other);
                }
            }
        }
        for (Communicator other : others) {
            // Both sides hear of each other: with A bound, binding B tells A about "B" and B about
            // "A". Each side's callback runs in its own delivery mode.
            other.deliver(() -> other.handler.onNewConnection(name));
            deliver(() -> handler.onNewConnection(other.name));
        }
    }

    public void unbind(Context context) {
        List<Communicator> others;
        synchronized (endpoints) {
            // Only the endpoint currently mapped to the name may remove it, so an endpoint
            // replaced by a later bind with the same name cannot unbind its replacement.
            if (endpoints.get(name) != this) {
                return;
            }
            endpoints.remove(name);
            others = new ArrayList<>(endpoints.values());
        }
        for (Communicator other : others) {
            other.deliver(() -> other.handler.onLostConnection(name));
        }
    }

    /**
     * Throws RemoteException when no endpoint of that name is bound.
     */
    public void send(String to, Message msg) throws RemoteException {
        Communicator peer;
        synchronized (endpoints) {
            peer = endpoints.get(to);
        }
        if (peer == null) {
            throw new RemoteException("not bound: " + to);
        }
        // The peer gets a copy, so the caller can recycle or reuse its Message even when delivery
        // is posted for later.
        Message copy = Message.obtain(msg);
        peer.deliver(() -> peer.handler.handleMessage(name, copy));
    }

    private void deliver(Runnable callback) {
        if (async) {
            // Posted callbacks run on the main thread after the current call returns; a
            // synchronous endpoint runs them on the caller's thread before bind, unbind or send
            // returns.
            mainHandler.post(callback);
        } else {
            callback.run();
        }
    }
}
