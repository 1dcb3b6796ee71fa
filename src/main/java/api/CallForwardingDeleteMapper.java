/*
 * Reduces the reply to deleting call-forwarding rules to the server's result flag.
 * RtuApiClient.deleteCallForwardings maps its response with the shared INSTANCE.
 */
package api;

import ru.bralelix.rtuclient.core.api.entity.RtuDeleteCallForwardingSettingsResultApiEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class CallForwardingDeleteMapper extends Lambda<Boolean> implements Function1<RtuDeleteCallForwardingSettingsResultApiEntity, Boolean> {
    public static final CallForwardingDeleteMapper INSTANCE = new CallForwardingDeleteMapper();

    CallForwardingDeleteMapper() {
        super(1);
    }

    @Override
    public Boolean invoke(RtuDeleteCallForwardingSettingsResultApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        RtuDeleteCallForwardingSettingsResultApiEntity.Command command = it.getCommand();
        // A reply with no command throws here instead of returning false, so false comes only from
        // the result the server sent.
        Intrinsics.checkNotNull(command);
        return command.getResult();
    }
}
