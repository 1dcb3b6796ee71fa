/*
 * Finds the do-not-disturb setting in a call-forwarding entity. The first entry with service
 * "DoNotDisturb" and a default flag equal to 1 gives settings marked present, carrying that
 * entry's enabled flag and guid. When no entry matches, the result is not present and disabled,
 * with an empty guid.
 */
package app.mapper;

import app.model.DoNotDisturbSettings;

import ru.bralelix.rtuclient.core.api.entity.RtuCallForwardingApiEntity;

import kotlin.jvm.internal.Intrinsics;

public final class CallForwardingStatusMapper {
    public static final Companion Companion = new Companion(null);

    public final DoNotDisturbSettings map(RtuCallForwardingApiEntity entity) {
        Intrinsics.checkNotNullParameter(entity, "entity");
        RtuCallForwardingApiEntity.Command command = entity.getCommand();
        // A null command throws here, whereas the list mapper returns an empty result in that
        // case.
        Intrinsics.checkNotNull(command);
        for (RtuCallForwardingApiEntity.Command.AdditionalForwarding additionalForwarding : command.getForwardingList()) {
            if (Intrinsics.areEqual(additionalForwarding.getService(), "DoNotDisturb") && additionalForwarding.isDefault() == 1) {
                return new DoNotDisturbSettings(true, additionalForwarding.getEnabled(), additionalForwarding.getGuid());
            }
        }
        return new DoNotDisturbSettings(false, false, "");
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
