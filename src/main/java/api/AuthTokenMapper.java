/*
 * Converts a token response into an AuthToken that holds the access token and the refresh token.
 * RtuApiClient.authenticate pairs the shared INSTANCE with the login request.
 */
package api;

import ru.bralelix.rtuclient.core.api.entity.RtuAuthTokenApiEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class AuthTokenMapper extends Lambda<AuthToken> implements Function1<RtuAuthTokenApiEntity, AuthToken> {
    public static final AuthTokenMapper INSTANCE = new AuthTokenMapper();

    /**
     * Arity 1 goes to Lambda because invoke takes a single response entity.
     */
    AuthTokenMapper() {
        super(1);
    }

    @Override
    public AuthToken invoke(RtuAuthTokenApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        RtuAuthTokenApiEntity.Command command = it.getCommand();
        // A response without a command throws here, so no token is built from a missing command.
        Intrinsics.checkNotNull(command);
        String accessToken = command.getAccessToken();
        RtuAuthTokenApiEntity.Command command2 = it.getCommand();
        // The command is read and checked a second time before the refresh token is taken from it.
        Intrinsics.checkNotNull(command2);
        return new AuthToken(accessToken, command2.getRefreshToken());
    }
}
