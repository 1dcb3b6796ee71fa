/*
 * Returns the id of a newly created terminal when the reply reports success and no credential
 * field is empty. Otherwise it throws a CommandException built from the server's code, the reason
 * and the entity's text. RtuApiClient.createTerminal uses INSTANCE.
 */
package api;

import ru.bralelix.rtuclient.core.api.entity.RtuCreateTerminalResultApiEntity;

import app.network.CommandException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class TerminalCreateMapper extends Lambda<String> implements Function1<RtuCreateTerminalResultApiEntity, String> {
    public static final TerminalCreateMapper INSTANCE = new TerminalCreateMapper();

    TerminalCreateMapper() {
        super(1);
    }

    @Override
    public String invoke(RtuCreateTerminalResultApiEntity apiEntity) {
        Intrinsics.checkNotNullParameter(apiEntity, "apiEntity");

        // A null command counts as success, but checkNotNull on the terminal id then throws. Each
        // of terminalId, login and password passes when it is null or non-empty, so only an empty
        // string fails. For example, result true, terminalId "7" and login "" goes to the error
        // branch.
        boolean isSuccess = apiEntity.getCommand() == null || apiEntity.getCommand().getResult();
        if (isSuccess
                && ((apiEntity.getCommand() == null || apiEntity.getCommand().getTerminalId() == null || apiEntity.getCommand().getTerminalId().length() != 0)
                && (apiEntity.getCommand() == null || apiEntity.getCommand().getLogin() == null || apiEntity.getCommand().getLogin().length() != 0)
                && (apiEntity.getCommand() == null || apiEntity.getCommand().getPassword() == null || apiEntity.getCommand().getPassword().length() != 0))) {
            String terminalId = apiEntity.getCommand() != null ? apiEntity.getCommand().getTerminalId() : null;
            Intrinsics.checkNotNull(terminalId);
            return terminalId;
        }

        // -4 is kept when the reply has no command or no code.
        int code = -4;
        if (apiEntity.getCommand() != null && apiEntity.getCommand().getCode() != null) {
            code = apiEntity.getCommand().getCode();
        }

        // A null reason is concatenated into the message as the text null.
        String reason = apiEntity.getCommand() != null ? apiEntity.getCommand().getReason() : null;
        String details = apiEntity.toString();
        throw sneakyThrow(new CommandException(code, "Create user terminal error: " + reason, details));
    }

    /**
     * Always throws. The RuntimeException return type lets invoke write throw sneakyThrow(...)
     * without declaring the exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
