/*
 * Maps a phone number to an IM login and reports the answer through an ImLoginListener. SIP
 * addresses map to themselves, and numbers already answered come from an in-memory cache. Any
 * other number is fetched from the server once and then cached. Results arrive either at once on
 * the calling thread or later from the request's callback.
 */
package app.account2;

import java.util.HashMap;

import api.Api;
import api.ApiRequest;
import api.ConnectionManager;
import app.imageloader.Logger2;

public final class ImLoginResolver {

    private final ConnectionManager apiManager;

    /**
     * Keyed by number. A value may be null, meaning the server returned an empty login, and such
     * an entry still counts as cached.
     */
    private final HashMap imLoginCache = new HashMap();

    public ImLoginResolver(ConnectionManager connectionManager) {
        this.apiManager = connectionManager;
    }

    public void resolveImLogin(final String number, final ImLoginListener imLoginListener) {
        if (isSipAddress(number)) {
            imLoginListener.onResult(number, number);
        } else if (imLoginCache.containsKey(number)) {
            imLoginListener.onResult(number, (String) this.imLoginCache.get(number));
        } else {
            ApiRequest apiRequest = null;
            final Api api = apiManager.getClient();
            if (api != null) apiRequest = api.getImLogin(number);

            boolean requested = false;
            if (apiRequest != null) {
                apiRequest.enqueue(new ApiRequest.Listener() {

                    public void mnem(String imLogin) {
                        HashMap hashMap = imLoginCache;
                        // An empty login is turned into null before caching, so listeners get null
                        // rather than "".
                        if (imLogin.length() <= 0) imLogin = null;
                        hashMap.put(number, imLogin);
                        imLoginListener.onResult(number, (String) imLoginCache.get(number));
                    }

                    @Override
                    public void onSuccess(Object result) {
                        mnem((String) result);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Logger2.error("GetImLogin: error", t.toString());
                        imLoginListener.onError();
                    }
                });
                requested = true;
            }

            // With no client or no request, fails at once without caching, so the next call tries
            // again.
            if (!requested) imLoginListener.onError();
        }
    }

    public final boolean isSipAddress(String number) {
        return number != null && number.startsWith("<sip:");
    }


    public static interface ImLoginListener{

        public void onResult(String number, String imLogin);

        public void onError();
    }
}
