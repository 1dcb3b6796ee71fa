/*
 * Factory whose get fetches a Clock from its provider and passes it to ProvidesModule.provide,
 * refusing a null SchedulerConfig.
 */
package dispatch;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Supplies the SchedulerConfig that ProvidesModule builds from a Clock.
 */
public final class ProvidesFactory implements Factory<SchedulerConfig> {
    private final Provider<Clock> moduleProvider;

    public ProvidesFactory(Provider<Clock> moduleProvider) {
        this.moduleProvider = moduleProvider;
    }

    public  static SchedulerConfig provideValue(Clock logger) {
        // Throws with this message if ProvidesModule.provide returns null.
        return Preconditions.checkNotNull(
                ProvidesModule.provide(logger),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Only wraps the provider; the Clock is not requested until get.
     */
    public static ProvidesFactory create(Provider<Clock> moduleProvider) {
        return new ProvidesFactory(moduleProvider);
    }

    @Override
    public SchedulerConfig get() {
        // The Clock is fetched again on each call.
        return provideValue(moduleProvider.get());
    }
}
