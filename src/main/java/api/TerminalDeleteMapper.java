/*
 * Confirms that a terminal was deleted. It returns true unless the reply carries a command whose
 * result is false, and in that case it throws a CommandException with the server's code and
 * reason. RtuApiClient.deleteTerminal uses INSTANCE.
 */
package api;

import ru.bralelix.rtuclient.core.api.entity.RtuDeleteTerminalResultApiEntity;

import app.network.CommandException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class TerminalDeleteMapper extends Lambda<Boolean> implements Function1<RtuDeleteTerminalResultApiEntity, Boolean> {
    public static final TerminalDeleteMapper INSTANCE = new TerminalDeleteMapper();

    TerminalDeleteMapper() {
        super(1);
    }

    @Override
    public Boolean invoke(RtuDeleteTerminalResultApiEntity apiEntity) {
        Intrinsics.checkNotNullParameter(apiEntity, "apiEntity");

        // A missing command is treated as success, unlike the result mappers that throw on it. For
        // example, result false with code 3 throws with code 3, and result false with no code
        // throws with -4.
        if (apiEntity.getCommand() != null && !apiEntity.getCommand().getResult()) {
            int code = -4;
            if (apiEntity.getCommand() != null && apiEntity.getCommand().getCode() != null) {
                code = apiEntity.getCommand().getCode();
            }

            String reason = apiEntity.getCommand() != null ? apiEntity.getCommand().getReason() : null;
            String details = apiEntity.toString();
            throw sneakyThrow(new CommandException(code, "Delete user terminal error: " + reason, details));
        }
        // This method never returns false, so failure is reported only through the exception.
        return Boolean.TRUE;
    }

    /**
     * Always throws. The return type only lets the caller write throw before the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
