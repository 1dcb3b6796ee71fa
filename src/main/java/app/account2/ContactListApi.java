/*
 * Wraps the client's missed-call and voicemail requests. Each method fetches the current client
 * from the ConnectionManager, builds the request and returns it unstarted. When there is no client
 * or no request, it substitutes an unavailableListCall, which fails with a NetworkException.
 */
package app.account2;

import java.util.List;

import api.Api;
import api.ApiRequest;
import api.ConnectionManager;
import app.model.RtuServerMissedCall;
import app.model.VoiceMailMessage;
import app.network.NetworkException;

public final class ContactListApi {
    private final ConnectionManager apiManager;

    public ContactListApi(ConnectionManager apiManager) {
        this.apiManager = apiManager;
    }

    /**
     * guids is a raw List handed to the client unchanged; its element type is not checked here.
     */
    public ApiRequest<Boolean> deleteServerMissedCalls(List guids) {
        Api api = this.apiManager.getClient();
        ApiRequest apiRequest = null;
        if (api != null) apiRequest = api.deleteServerMissedCalls(guids);
        if (apiRequest == null) return unavailableList();
        return apiRequest;
    }

    public ApiRequest<List<RtuServerMissedCall>> getServerMissedCalls() {
        Api api = this.apiManager.getClient();
        ApiRequest apiRequest = null;
        if (api != null) apiRequest = api.getServerMissedCalls();
        if (apiRequest == null) return unavailableList();
        return apiRequest;
    }

    public ApiRequest<List<VoiceMailMessage>> getVoiceMailMessages() {
        Api api = this.apiManager.getClient();
        ApiRequest apiRequest = null;
        if (api != null) apiRequest = api.getVoiceMailMessages();
        if (apiRequest == null) return unavailableList();
        return apiRequest;
    }

    /**
     * Returns a fresh failing request rather than null, so callers can always enqueue or execute
     * the result.
     */
    private ApiRequest unavailableList() {
        return new unavailableListCall();
    }

    static final class unavailableListCall extends ApiRequest {

        /**
         * Calls onFailure directly on the enqueuing thread, before enqueue returns.
         */
        @Override
        public void enqueue(final Listener listener) {
            NetworkException networkException = new NetworkException(0, "Api not created", 1, null);
            listener.onFailure(networkException);

        }

        @Override
        public Object execute() {
            // Escapes undeclared through sneakyThrow, so callers of execute meet it as if it were
            // unchecked.
            throw sneakyThrow(new NetworkException(0, "Api not created", 1, null));

        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }
}
