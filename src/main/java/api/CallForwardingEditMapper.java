/*
 * Reduces the reply to editing call-forwarding rules to the server's result flag.
 * RtuApiClient.editCallForwardings maps its response with the shared INSTANCE.
 */
package api;

import ru.bralelix.rtuclient.core.api.entity.RtuEditCallForwardingSettingsResultApiEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class CallForwardingEditMapper extends Lambda<Boolean> implements Function1<RtuEditCallForwardingSettingsResultApiEntity, Boolean> {
    public static final CallForwardingEditMapper INSTANCE = new CallForwardingEditMapper();

    CallForwardingEditMapper() {
        super(1);
    }

    @Override
    public Boolean invoke(RtuEditCallForwardingSettingsResultApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        RtuEditCallForwardingSettingsResultApiEntity.Command command = it.getCommand();
        // A missing command throws here, so a malformed reply is an error and false means the
        // server reported failure.
        Intrinsics.checkNotNull(command);
        return command.getResult();
    }
}
