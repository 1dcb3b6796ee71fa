/*
 * Turns the server's missed-calls reply into a list of RtuServerMissedCall through
 * app.mapper.MissedCallsMapper, for RtuApiClient.getServerMissedCalls.
 */
package api;

import java.util.List;

import ru.bralelix.rtuclient.core.api.entity.RtuServerMissedCallsApiEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class ServerMissedCallsMapper extends Lambda<List<? extends app.model.RtuServerMissedCall>> implements Function1<RtuServerMissedCallsApiEntity, List<? extends app.model.RtuServerMissedCall>> {
    public static final ServerMissedCallsMapper INSTANCE = new ServerMissedCallsMapper();

    ServerMissedCallsMapper() {
        super(1);
    }

    @Override
    public List<app.model.RtuServerMissedCall> invoke(RtuServerMissedCallsApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // A new delegate is made per response, so no delegate state is shared between replies.
        return new app.mapper.MissedCallsMapper().map(it);
    }
}
