/*
 * Turns the reply to a do-not-disturb edit into the server's result flag.
 * RtuApiClient.editDoNotDisturb supplies the request and maps its response with INSTANCE.
 */
package api;

import ru.bralelix.rtuclient.core.api.entity.RtuEditDoNotDisturbResultApiEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class DoNotDisturbResultMapper extends Lambda<Boolean> implements Function1<RtuEditDoNotDisturbResultApiEntity, Boolean> {
    public static final DoNotDisturbResultMapper INSTANCE = new DoNotDisturbResultMapper();

    DoNotDisturbResultMapper() {
        super(1);
    }

    @Override
    public Boolean invoke(RtuEditDoNotDisturbResultApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        RtuEditDoNotDisturbResultApiEntity.Command command = it.getCommand();
        // A reply with no command throws here, so false is returned only when the server reports
        // failure.
        Intrinsics.checkNotNull(command);
        return command.getResult();
    }
}
