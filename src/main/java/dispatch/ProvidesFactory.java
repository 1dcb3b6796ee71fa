package dispatch;

import factories.Factory;

import factories.Preconditions;

import providers.Provider;

import scheduling.Module;

import support.Logger;

/**
 * Supplies the Module that ProvidesModule builds from a Logger.
 */
public final class ProvidesFactory implements Factory<Module> {
    private final Provider<Logger> moduleProvider;

    public ProvidesFactory(Provider<Logger> moduleProvider) {
        this.moduleProvider = moduleProvider;
    }

    public  static Module provideValue(Logger logger) {
        // A null from ProvidesModule.provide is rejected here rather than returned.
        return Preconditions.checkNotNull(
                ProvidesModule.provide(logger),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvidesFactory create(Provider<Logger> moduleProvider) {
        return new ProvidesFactory(moduleProvider);
    }

    @Override
    public Module get() {
        // The Logger is fetched again on each call.
        return provideValue(moduleProvider.get());
    }
}
