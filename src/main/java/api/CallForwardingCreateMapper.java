/*
 * Reduces the reply to creating call-forwarding rules to the server's result flag.
 * RtuApiClient.createCallForwardings maps its response with the shared INSTANCE.
 */
package api;

import ru.bralelix.rtuclient.core.api.entity.RtuCreateCallForwardingSettingsResultApiEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class CallForwardingCreateMapper extends Lambda<Boolean> implements Function1<RtuCreateCallForwardingSettingsResultApiEntity, Boolean> {
    public static final CallForwardingCreateMapper INSTANCE = new CallForwardingCreateMapper();

    CallForwardingCreateMapper() {
        super(1);
    }

    @Override
    public Boolean invoke(RtuCreateCallForwardingSettingsResultApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        RtuCreateCallForwardingSettingsResultApiEntity.Command command = it.getCommand();
        // A reply with no command throws here rather than counting as failure, so false comes only
        // from the server's own result.
        Intrinsics.checkNotNull(command);
        return command.getResult();
    }
}
