/*
 * Gives ProvidesFactory the runtime's SchedulerConfig.
 */
package dispatch;

import com.google.android.datatransport.runtime.scheduling.SchedulingConfigModule_ConfigFactory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * The module that ProvidesFactory calls: the transport runtime keeps its own
 * SchedulingConfigModule package-private, so this hands on to the runtime's public factory method.
 */
final class ProvidesModule {
    private ProvidesModule() {}

    /**
     * The clock goes unchanged to the runtime's public config factory method, which builds the
     * config.
     */
    static SchedulerConfig provide(Clock clock) {
        return SchedulingConfigModule_ConfigFactory.config(clock);
    }
}
