/*
 * Adapts app.mapper.CallForwardingListMapper to the Function1 form that
 * RtuApiClient.getCallForwardings needs, turning a call-forwarding reply into a list of
 * ForwardingRule.
 */
package api;

import java.util.List;

import ru.bralelix.rtuclient.core.api.entity.RtuCallForwardingApiEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class CallForwardingListMapper extends Lambda<List<? extends app.model.ForwardingRule>> implements Function1<RtuCallForwardingApiEntity, List<? extends app.model.ForwardingRule>> {
    public static final CallForwardingListMapper INSTANCE = new CallForwardingListMapper();

    CallForwardingListMapper() {
        super(1);
    }

    @Override
    public List<app.model.ForwardingRule> invoke(RtuCallForwardingApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // A new delegate is created for each response, so no delegate state carries over from one
        // reply to the next.
        return new app.mapper.CallForwardingListMapper().mapForwardings(it);
    }
}
