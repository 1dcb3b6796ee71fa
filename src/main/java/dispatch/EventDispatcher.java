/*
 * Schedules events asynchronously: schedule submits a task to the executor, which looks up the
 * backend named by the TransportContext, lets that backend decorate the event, and then, inside
 * the synchronization guard's critical section, persists the event and asks the WorkScheduler to
 * schedule the context. The callback receives null on success, an IllegalArgumentException for an
 * unregistered backend, or any Exception caught along the way.
 */
package dispatch;

import com.google.android.datatransport.TransportScheduleCallback;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;

import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class EventDispatcher implements Scheduler {
    /**
     * Logs under TransportRuntime's class name rather than this class's own.
     */
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());

    private final Executor executor;

    private final BackendRegistry backends;

    private final WorkScheduler store;

    private final EventStore eventStore;


    private final SynchronizationGuard scheduler;

    public EventDispatcher(Executor executor,
                           BackendRegistry backends,
                           WorkScheduler store,
                           EventStore eventStore,
                           SynchronizationGuard scheduler
    ) {
        this.executor = executor;
        this.backends = backends;
        this.store = store;
        this.eventStore = eventStore;
        this.scheduler = scheduler;
    }

    /**
     * Both steps run together inside runCriticalSection; the null return only supplies the value
     * the critical section expects back.
     */
    private Object storeEvent(TransportContext context, EventInternal eventInternal) {
        eventStore.persist(context, eventInternal);
        store.schedule(context, 1);
        return null;
    }

    private void dispatchToBackend(
            TransportContext transportContext,
            TransportScheduleCallback callback,
            EventInternal eventInternal
    ) {
        try {
            TransportBackend limiterKey = backends.get(transportContext.getBackendName());
            // An unknown backend name ends the attempt here: the event is neither decorated nor
            // stored, and the callback gets an exception carrying the same message that is logged.
            if(limiterKey == null) {
                String s = "Transport backend '%s' is not registered";
                String format = String.format(s, transportContext.getBackendName());
                logger.warning(format);
                callback.onSchedule(new IllegalArgumentException(format));
                return;
            }

            // The event returned by decorate, not the one passed in, is what gets persisted.
            EventInternal transformed = limiterKey.decorate(eventInternal);
            scheduler.runCriticalSection(
                    ()-> storeEvent(transportContext, transformed)
            );
            // Reached only when the lookup, decoration and critical section all completed without
            // throwing.
            callback.onSchedule(null);
        }catch(Exception e){
            // Any Exception from lookup, decoration, storing or scheduling is logged and handed to
            // the callback instead of escaping onto the executor thread.
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onSchedule(e);
        }

    }

    @Override
    public void schedule(
            TransportContext transportContext,
            EventInternal eventInternal,
            TransportScheduleCallback callback
    ) {
        // Returns once the task is submitted; all lookup and storage happen on the executor, so
        // the callback may run on another thread.
        executor.execute(
                /* command= */ ()-> dispatchToBackend(transportContext, callback, eventInternal)
        );
    }
}
