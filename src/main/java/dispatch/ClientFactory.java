package dispatch;

import android.content.Context;

import factories.Factory;

import factories.Preconditions;

import providers.Provider;

import scheduling.Module;

import scheduling.TransportStore;

import persistence.EventStore;

import support.Logger;

/**
 * Supplies the TransportStore that ClientModule builds from a context, an event store, a Module
 * and a Logger.
 */
public final class ClientFactory implements Factory<TransportStore> {
    private final Provider<Context> contextProvider;

    private final Provider<EventStore> storeProvider;

    private final Provider<Module> configProvider;

    private final Provider<Logger> loggerProvider;

    public ClientFactory(Provider<Context> contextProvider,
                         Provider<EventStore> storeProvider,
                         Provider<Module> configProvider,
                         Provider<Logger> loggerProvider
    ) {
        this.contextProvider = contextProvider;
        this.storeProvider = storeProvider;
        this.configProvider = configProvider;
        this.loggerProvider = loggerProvider;
    }

    public static ClientFactory create(Provider<Context> contextProvider,
                                         Provider<EventStore> storeProvider,
                                         Provider<Module> configProvider,
                                         Provider<Logger> loggerProvider
    ) {
        return new ClientFactory(contextProvider, storeProvider, configProvider, loggerProvider);
    }

    public static TransportStore provideInstance(Context context,
                                                   EventStore store,
                                                   Module config,
                                                   Logger logger
    ) {
        // A null from ClientModule.provide is rejected here with this message instead of being
        // returned.
        return Preconditions.checkNotNull(
                ClientModule.provide(context, store, config, logger),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public TransportStore get() {
        // All four providers are queried on every call, in parameter order, so no TransportStore
        // is cached here.
        return provideInstance(contextProvider.get(),
                storeProvider.get(),
                configProvider.get(),
                loggerProvider.get()
        );
    }
}
