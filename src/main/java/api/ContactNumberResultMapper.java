/*
 * Reads the boolean result of a generic command reply for RtuApiClient.deleteContact, which sends
 * its body with sendCommand.
 */
package api;

import ru.bralelix.rtuclient.core.api.entity.RtuResultApiEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class ContactNumberResultMapper extends Lambda<Boolean> implements Function1<RtuResultApiEntity, Boolean> {
    public static final ContactNumberResultMapper INSTANCE = new ContactNumberResultMapper();

    ContactNumberResultMapper() {
        super(1);
    }

    @Override
    public Boolean invoke(RtuResultApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        RtuResultApiEntity.Command command = it.getCommand();
        // A reply without a command throws here, so a false return always comes from the server's
        // result.
        Intrinsics.checkNotNull(command);
        return command.getResult();
    }
}
