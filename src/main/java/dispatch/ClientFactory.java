/*
 * Factory that produces a WorkScheduler by taking a Context, EventStore, SchedulerConfig and Clock
 * from its four providers and passing them to ClientModule.provide. The constructor and create
 * only store the providers; nothing is requested from them until get runs, and provideInstance
 * refuses a null result.
 */
package dispatch;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Supplies the WorkScheduler that ClientModule builds from a context, an event store, a SchedulerConfig
 * and a Clock.
 */
public final class ClientFactory implements Factory<WorkScheduler> {
    private final Provider<Context> contextProvider;

    private final Provider<EventStore> storeProvider;

    private final Provider<SchedulerConfig> configProvider;

    /**
     * Supplies the Clock, which is passed as the fourth argument to ClientModule.provide.
     */
    private final Provider<Clock> loggerProvider;

    public ClientFactory(Provider<Context> contextProvider,
                         Provider<EventStore> storeProvider,
                         Provider<SchedulerConfig> configProvider,
                         Provider<Clock> loggerProvider
    ) {
        this.contextProvider = contextProvider;
        this.storeProvider = storeProvider;
        this.configProvider = configProvider;
        this.loggerProvider = loggerProvider;
    }

    /**
     * Static counterpart of the constructor; none of the providers is queried here.
     */
    public static ClientFactory create(Provider<Context> contextProvider,
                                         Provider<EventStore> storeProvider,
                                         Provider<SchedulerConfig> configProvider,
                                         Provider<Clock> loggerProvider
    ) {
        return new ClientFactory(contextProvider, storeProvider, configProvider, loggerProvider);
    }

    /**
     * Lets a caller build the WorkScheduler directly when all four dependencies are already
     * resolved, skipping the providers.
     */
    public static WorkScheduler provideInstance(Context context,
                                                   EventStore store,
                                                   SchedulerConfig config,
                                                   Clock logger
    ) {
        // Preconditions.checkNotNull throws with this message if ClientModule.provide returns
        // null, so get never hands out null.
        return Preconditions.checkNotNull(
                ClientModule.provide(context, store, config, logger),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public WorkScheduler get() {
        // All four providers are queried on every call, in parameter order, so no WorkScheduler
        // is cached here.
        return provideInstance(contextProvider.get(),
                storeProvider.get(),
                configProvider.get(),
                loggerProvider.get()
        );
    }
}
