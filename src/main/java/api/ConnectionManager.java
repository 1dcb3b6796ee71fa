/*
 * Builds the API client for a chosen server and shares it with the account gateway. getClient
 * returns null until connect has run, and each later connect replaces the previous client.
 */
package api;

import kotlin.text.StringsKt;
import app.account2.AccountGateway;
import client.RtuClientDependencies;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectionManager {
    private final AccountGateway authGateway;
    private Api client;
    private final TokenStorage tokenStorage;

    public ConnectionManager(TokenStorage tokenStorage, AccountGateway authGateway) {
        Intrinsics.checkNotNullParameter(tokenStorage, "tokenStorage");
        Intrinsics.checkNotNullParameter(authGateway, "authGateway");
        this.tokenStorage = tokenStorage;
        this.authGateway = authGateway;
    }

    public final Api getClient() {
        return this.client;
    }

    // Appends the default port when the server address has none
    private final String buildServerUrl(String server) {
        String hostWithPort;
        // Splitting on ':' yields a single part only when no colon is present. A bare host
        // therefore gets 8447 appended, while host:9000 is kept unchanged.
        if (StringsKt.split(server, new String[]{":"}, false, 0).size() == 1) {
            hostWithPort = server + ":8447";
        } else {
            hostWithPort = server;
        }
        return "https://" + hostWithPort + "/mobile_request/";
    }

    public final void connect(String server, String domain) {
        Intrinsics.checkNotNullParameter(server, "server");
        Intrinsics.checkNotNullParameter(domain, "domain");
        RtuClientDependencies rtuClientDependencies = new RtuClientDependencies(this.tokenStorage, this.authGateway);
        RtuApi rtuApi = new CallSession(rtuClientDependencies, buildServerUrl(server), true, true).createApi();
        RtuApiClient rtuApiClient = new RtuApiClient(rtuApi, domain);
        // The same RtuApiClient instance is registered with the gateway and stored as client, so
        // both work with one object.
        this.authGateway.setApi(rtuApiClient);
        this.client = rtuApiClient;
    }
}
