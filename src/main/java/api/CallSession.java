/*
 * Builds a Retrofit proxy of RtuApi for one base URL, choosing the HTTP client and the XML
 * strictness from the flags given at construction. The dependencies object is passed both as the
 * OkHttp interceptor and as the authenticator, so it must implement both interfaces. A session
 * that is not authorized gets a bare client with neither.
 */
package api;

import client.RtuClientDependencies;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Builds the Retrofit client of one server: OkHttp, with the dependencies' token header and
 * refresh when authorized, and Simple-XML both ways (strict: a reply root with unknown children
 * fails).
 */
public final class CallSession {
    private final RtuClientDependencies dependencies;
    private final String baseUrl;
    private final boolean authorized;
    private final boolean strict;

    public CallSession(RtuClientDependencies dependencies, String baseUrl, boolean authorized, boolean strict) {
        this.dependencies = dependencies;
        this.baseUrl = baseUrl;
        this.authorized = authorized;
        this.strict = strict;
    }

    /**
     * Each call builds a new OkHttpClient and a new proxy, so nothing is shared between the APIs
     * it returns.
     */
    public RtuApi createApi() {
        OkHttpClient.Builder http = new OkHttpClient.Builder();
        if (authorized) {
            http.addInterceptor(dependencies).authenticator(dependencies);
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(http.build())
                .addConverterFactory(strict ? SimpleXmlConverterFactory.create() : SimpleXmlConverterFactory.createNonStrict())
                .build()
                .create(RtuApi.class);
    }
}
