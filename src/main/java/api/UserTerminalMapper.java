/*
 * Turns the user-terminal reply into RtuTerminals through app.mapper.TerminalMapper, for
 * RtuApiClient.getUserTerminals.
 */
package api;

import app.model.RtuTerminals;

import ru.bralelix.rtuclient.core.api.entity.RtuUserTerminalApiEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class UserTerminalMapper extends Lambda<RtuTerminals> implements Function1<RtuUserTerminalApiEntity, RtuTerminals> {
    public static final UserTerminalMapper INSTANCE = new UserTerminalMapper();

    UserTerminalMapper() {
        super(1);
    }

    @Override
    public RtuTerminals invoke(RtuUserTerminalApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // A new delegate is created for each response.
        return new app.mapper.TerminalMapper().mapTerminals(it);
    }
}
