package dispatch;

import backends.BackendRegistry;

import factories.Factory;

import providers.Provider;

import java.util.concurrent.Executor;

import scheduling.TransportStore;

import persistence.EventStore;

import sync.Scheduler;

/**
 * Builds a new EventDispatcher on every get(), pulling each dependency from its provider at that
 * moment.
 */
public final class EventDispatcherFactory implements Factory<EventDispatcher> {
    private final Provider<Executor> executorProvider;

    private final Provider<BackendRegistry> backendsProvider;

    private final Provider<TransportStore> storeProvider;

    private final Provider<EventStore> eventStoreProvider;

    private final Provider<Scheduler> schedulerProvider;

    public EventDispatcherFactory(
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> backendsProvider,
            Provider<TransportStore> storeProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<Scheduler> schedulerProvider) {
        this.executorProvider = executorProvider;
        this.backendsProvider = backendsProvider;
        this.storeProvider = storeProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * Equivalent to the constructor; the providers are stored, not queried.
     */
    public static EventDispatcherFactory create(
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> backendsProvider,
            Provider<TransportStore> storeProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<Scheduler> schedulerProvider
    ) {
        return new EventDispatcherFactory(executorProvider, backendsProvider, storeProvider, eventStoreProvider, schedulerProvider);
    }

    /**
     * Wires already resolved dependencies. The argument order matches the EventDispatcher
     * constructor.
     */
    public static EventDispatcher createDispatcher(
            Executor executor,
            BackendRegistry backends,
            TransportStore store,
            EventStore eventStore,
            Scheduler scheduler
    ) {
        return new EventDispatcher(executor, backends, store, eventStore,scheduler);
    }

    @Override
    public EventDispatcher get() {
        // Each provider is queried once per call, in constructor argument order, so nothing is
        // cached between calls.
        return createDispatcher(executorProvider.get(),
                backendsProvider.get(),
                storeProvider.get(),
                eventStoreProvider.get(),
                schedulerProvider.get()
        );
    }
}
