/*
 * Maps a call-forwarding reply into DoNotDisturbSettings through
 * app.mapper.CallForwardingStatusMapper. RtuApiClient.getDoNotDisturbSettings pairs it with the
 * getCallForwardings command.
 */
package api;

import ru.bralelix.rtuclient.core.api.entity.RtuCallForwardingApiEntity;

import app.model.DoNotDisturbSettings;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class CallForwardingSettingsMapper extends Lambda<DoNotDisturbSettings> implements Function1<RtuCallForwardingApiEntity, DoNotDisturbSettings> {
    public static final CallForwardingSettingsMapper INSTANCE = new CallForwardingSettingsMapper();

    CallForwardingSettingsMapper() {
        super(1);
    }

    @Override
    public DoNotDisturbSettings invoke(RtuCallForwardingApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // The request and the entity type match CallForwardingListMapper, and only this delegate
        // differs.
        return new app.mapper.CallForwardingStatusMapper().map(it);
    }
}
