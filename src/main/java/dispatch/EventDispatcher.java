package dispatch;

import callbacks.CallSession;

import events.EventInternal;
import events.TransportContext;
import events.TransportRuntime;

import backends.BackendRegistry;
import backends.TransportBackend;

import scheduling.TransportStore;

import persistence.EventStore;

import sync.Scheduler;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Hands each event to its backend on the executor, then schedules its persistence.
 */
public class EventDispatcher implements Dispatcher {
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());

    private final Executor executor;

    private final BackendRegistry backends;

    private final TransportStore store;

    private final EventStore eventStore;


    private final Scheduler scheduler;

    public EventDispatcher(Executor executor,
                           BackendRegistry backends,
                           TransportStore store,
                           EventStore eventStore,
                           Scheduler scheduler
    ) {
        this.executor = executor;
        this.backends = backends;
        this.store = store;
        this.eventStore = eventStore;
        this.scheduler = scheduler;
    }

    /**
     * Runs on the scheduler. The event is persisted first, then the stored count for the context
     * is raised by exactly one.
     */
    private Object storeEvent(TransportContext context, EventInternal eventInternal) {
        eventStore.persist(context, eventInternal);
        store.incrementCount(context, 1);
        return null;
    }

    private void dispatchToBackend(
            TransportContext transportContext,
            CallSession callback,
            EventInternal eventInternal
    ) {
        try {
            TransportBackend limiterKey = backends.get(transportContext.getBackendName());
            // An unregistered backend name fails the callback with IllegalArgumentException, and
            // nothing is stored.
            if(limiterKey == null) {
                String s = "Transport backend '%s' is not registered";
                String format = String.format(s, transportContext.getBackendName());
                logger.warning(format);
                callback.complete(new IllegalArgumentException(format));
                return;
            }

            // The backend's transformed event is stored, not the original.
            EventInternal transformed = limiterKey.transform(eventInternal);
            scheduler.schedule(
                    ()-> storeEvent(transportContext, transformed)
            );
            // Completes once storage is scheduled, not after it has run, so failures inside
            // storeEvent never reach this callback.
            callback.complete(null);
        }catch(Exception e){
            // Failures from lookup, transform or scheduling are logged and passed to the callback.
            logger.warning("Error scheduling event " + e.getMessage());
            callback.complete(e);
        }

    }

    @Override
    public void dispatch(
            TransportContext transportContext,
            EventInternal eventInternal,
            CallSession callback
    ) {
        // Returns at once; even the backend lookup runs on the executor.
        executor.execute(
                /* command= */ ()-> dispatchToBackend(transportContext, callback, eventInternal)
        );
    }
}
