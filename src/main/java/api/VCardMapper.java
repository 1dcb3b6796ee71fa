/*
 * Extracts the vCard text from a vCard reply for RtuApiClient.getVCard. It throws when the reply
 * has no command or when the vCard is null.
 */
package api;

import ru.bralelix.rtuclient.core.api.entity.RtuVcardApiEntity;

import app.network.CommandException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class VCardMapper extends Lambda<String> implements Function1<RtuVcardApiEntity, String> {
    public static final VCardMapper INSTANCE = new VCardMapper();

    VCardMapper() {
        super(1);
    }

    @Override
    public String invoke(RtuVcardApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        RtuVcardApiEntity.Command command = it.getCommand();
        // A reply without a command fails here with an exception, before the vCard is read.
        Intrinsics.checkNotNull(command);
        String vCard = command.getVCard();
        // Only null is rejected, so an empty string is returned as it is.
        if (vCard != null) {
            return vCard;
        }
        // Default-arguments constructor: mask 5 leaves the code and the details at their defaults
        throw sneakyThrow(new CommandException(0, "vCard is empty", null, 5, null));
    }

    /**
     * Always throws. The RuntimeException return type lets invoke end with throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
