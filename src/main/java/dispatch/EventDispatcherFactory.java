/*
 * Factory that builds a new EventDispatcher on each get call, taking an Executor, BackendRegistry,
 * WorkScheduler, EventStore and SynchronizationGuard from its providers in that order. create
 * wraps the constructor, and createDispatcher builds a dispatcher straight from already resolved
 * dependencies. Nothing is cached here, so whether dependencies are shared is decided by the
 * providers.
 */
package dispatch;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class EventDispatcherFactory implements Factory<EventDispatcher> {
    private final Provider<Executor> executorProvider;

    private final Provider<BackendRegistry> backendsProvider;

    private final Provider<WorkScheduler> storeProvider;

    private final Provider<EventStore> eventStoreProvider;

    private final Provider<SynchronizationGuard> schedulerProvider;

    /**
     * Only stores the providers; none is queried until get.
     */
    public EventDispatcherFactory(
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> backendsProvider,
            Provider<WorkScheduler> storeProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SynchronizationGuard> schedulerProvider) {
        this.executorProvider = executorProvider;
        this.backendsProvider = backendsProvider;
        this.storeProvider = storeProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.schedulerProvider = schedulerProvider;
    }

    public static EventDispatcherFactory create(
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> backendsProvider,
            Provider<WorkScheduler> storeProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SynchronizationGuard> schedulerProvider
    ) {
        return new EventDispatcherFactory(executorProvider, backendsProvider, storeProvider, eventStoreProvider, schedulerProvider);
    }

    /**
     * Passes its arguments to EventDispatcher's constructor in the same order; unlike the
     * provider-method factories, no null check is applied to the result.
     */
    public static EventDispatcher createDispatcher(
            Executor executor,
            BackendRegistry backends,
            WorkScheduler store,
            EventStore eventStore,
            SynchronizationGuard scheduler
    ) {
        return new EventDispatcher(executor, backends, store, eventStore,scheduler);
    }

    @Override
    public EventDispatcher get() {
        // Each call yields a distinct EventDispatcher, even when the providers return the same
        // dependencies.
        return createDispatcher(executorProvider.get(),
                backendsProvider.get(),
                storeProvider.get(),
                eventStoreProvider.get(),
                schedulerProvider.get()
        );
    }
}
