/*
 * Extracts the guid of a newly created contact from the server's reply. When no guid comes back,
 * it throws a ParserException that carries the entity's text. RtuApiClient.createContact uses
 * INSTANCE.
 */
package api;

import ru.bralelix.rtuclient.core.api.entity.RtuCreateContactResultApiEntity;

import app.network.ParserException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class ContactCreateMapper extends Lambda<String> implements Function1<RtuCreateContactResultApiEntity, String> {
    public static final ContactCreateMapper INSTANCE = new ContactCreateMapper();

    ContactCreateMapper() {
        super(1);
    }

    @Override
    public String invoke(RtuCreateContactResultApiEntity apiEntity) {
        Intrinsics.checkNotNullParameter(apiEntity, "apiEntity");

        // A null command counts as success here, but the guid test below then fails, so a reply
        // without a command still ends in the exception. For example, result true with guid "g1"
        // returns "g1", and result false throws.
        boolean isSuccess = apiEntity.getCommand() == null || apiEntity.getCommand().getResult();
        if (isSuccess && (apiEntity.getCommand() != null ? apiEntity.getCommand().getGuid() : null) != null) {
            String guid = apiEntity.getCommand().getGuid();
            Intrinsics.checkNotNull(guid);
            return guid;
        }

        String details = apiEntity.toString();
        // sneakyThrow lets the ParserException leave invoke even though its signature declares no
        // exceptions.
        throw sneakyThrow(new ParserException("CreateContact error", details));
    }

    /**
     * This method always throws. The RuntimeException return type only lets callers write throw
     * sneakyThrow(...) so that the branch visibly ends.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
