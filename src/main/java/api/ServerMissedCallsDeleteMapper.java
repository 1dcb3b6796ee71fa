/*
 * Reduces the reply to deleting the server's missed calls to its result flag.
 * RtuApiClient.deleteServerMissedCalls maps its response with the shared INSTANCE.
 */
package api;

import ru.bralelix.rtuclient.core.api.entity.RtuDeleteServerMissedCallsResultApiEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class ServerMissedCallsDeleteMapper extends Lambda<Boolean> implements Function1<RtuDeleteServerMissedCallsResultApiEntity, Boolean> {
    public static final ServerMissedCallsDeleteMapper INSTANCE = new ServerMissedCallsDeleteMapper();

    ServerMissedCallsDeleteMapper() {
        super(1);
    }

    @Override
    public Boolean invoke(RtuDeleteServerMissedCallsResultApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        RtuDeleteServerMissedCallsResultApiEntity.Command command = it.getCommand();
        // A reply with no command throws here, so false means the server itself reported failure.
        Intrinsics.checkNotNull(command);
        return command.getResult();
    }
}
