/*
 * Gives ClientFactory a WorkScheduler without reaching into the transport runtime's
 * package-private module.
 */
package dispatch;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * The module that ClientFactory calls: the transport runtime keeps its own SchedulingModule
 * package-private, so this hands on to the runtime's public factory method.
 */
final class ClientModule {
    private ClientModule() {}

    /**
     * Passes context, event store, scheduler config and clock unchanged to the runtime's public
     * generated factory method and returns the scheduler it builds.
     */
    static WorkScheduler provide(Context context, EventStore store, SchedulerConfig config, Clock clock) {
        return SchedulingModule_WorkSchedulerFactory.workScheduler(context, store, config, clock);
    }
}
