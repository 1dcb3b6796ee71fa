/*
 * Serves as both OkHttp interceptor and authenticator over one TokenStorage. intercept adds the
 * stored access token to outgoing requests, and authenticate answers a 401 by refreshing once,
 * saving the new pair and retrying with the new token. Both read the storage on every call, so
 * requests made after a refresh send the refreshed token.
 */
package client;

import java.io.IOException;

import api.AuthToken;
import api.TokenStorage;
import app.account2.AccountGateway;
import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * What the HTTP client takes from the app: the stored access token goes on every call in the
 * "Authorize" header (the header the refresh call sends its token in), and an HTTP 401 gets one
 * refresh of the pair, which is stored, then the call again.
 */
public final class RtuClientDependencies implements Interceptor, Authenticator {
    private final TokenStorage tokenStorage;
    private final AccountGateway authGateway;

    public RtuClientDependencies(TokenStorage tokenStorage, AccountGateway authGateway) {
        this.tokenStorage = tokenStorage;
        this.authGateway = authGateway;
    }

    /**
     * A call that carries its own Authorize header (the refresh) keeps it.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String accessToken = tokenStorage.getToken().getAccessToken();
        // With no stored access token, the request goes out unchanged.
        if (accessToken == null || request.header("Authorize") != null) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().header("Authorize", accessToken).build());
    }

    /**
     * Returns null (the 401 reaches the caller) without a refresh token, on a second 401, or
     * when the refresh fails.
     */
    @Override
    public Request authenticate(Route route, Response response) {
        String refreshToken = tokenStorage.getToken().getRefreshToken();
        // priorResponse is non-null when this 401 answers a retry already made, so a rejected
        // refresh does not repeat endlessly.
        if (refreshToken == null || response.priorResponse() != null) {
            return null;
        }
        AuthToken token;
        try {
            token = authGateway.refreshSession(refreshToken).execute();
        } catch (Exception e) {
            return null;
        }
        // The new pair is saved before the retry so that later requests pick it up through
        // intercept.
        tokenStorage.saveToken(token);
        return response.request().newBuilder().header("Authorize", token.getAccessToken()).build();
    }
}
