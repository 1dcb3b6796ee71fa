/*
 * Wraps the current API client's call-forwarding and do-not-disturb requests. Every method reads
 * the client from the ConnectionManager at call time, builds one request and returns it unstarted.
 * With no client, or a null request from it, an unavailableInfoCall takes its place and fails with
 * a NetworkException when run.
 */
package app.account2;

import java.util.List;

import api.Api;
import api.ApiRequest;
import api.ConnectionManager;
import app.model.DoNotDisturbSettings;
import app.model.ForwardingRule;
import app.network.NetworkException;

public final class ContactInfoApi {
    private final ConnectionManager apiManager;

    public ContactInfoApi(ConnectionManager apiManager) {
        this.apiManager = apiManager;
    }

    /**
     * The raw list goes to the client as given, with no check here; create, edit and delete all
     * take the same shape.
     */
    public ApiRequest<Boolean> createCallForwardings(List infoList) {
        Api api = this.apiManager.getClient();

        ApiRequest call = null;
        if (api != null) call = api.createCallForwardings(infoList);
        // The single fallback point for a missing client or a missing request.
        if (call == null) return unavailableInfo();
        return call;
    }

    /**
     * Declared between the public methods but used by all of them; it returns a new instance each
     * time.
     */
    private ApiRequest unavailableInfo() {
        return new unavailableInfoCall();
    }

    public ApiRequest<Boolean> deleteCallForwardings(List infoList) {
        Api api = this.apiManager.getClient();
        ApiRequest apiRequest = null;
        if (api != null) apiRequest = api.deleteCallForwardings(infoList);
        if (apiRequest == null) return unavailableInfo();
        return apiRequest;
    }

    public ApiRequest<Boolean> editCallForwardings(List infoList) {
        Api api = this.apiManager.getClient();

        ApiRequest apiRequest = null;
        if(api != null) apiRequest = api.editCallForwardings(infoList);
        if (apiRequest == null) return unavailableInfo();
        return apiRequest;
    }

    public ApiRequest<Boolean> editDoNotDisturb(boolean flag, String guid) {
        Api api = this.apiManager.getClient();
        ApiRequest apiRequest = null;
        if (api != null) apiRequest = api.editDoNotDisturb(flag, guid);
        if (apiRequest == null) return unavailableInfo();
        return apiRequest;
    }

    public ApiRequest<List<ForwardingRule>> getCallForwardings() {
        Api api = this.apiManager.getClient();
        ApiRequest apiRequest = null;
        if (api != null) apiRequest = api.getCallForwardings();
        if (apiRequest == null) return unavailableInfo();
        return apiRequest;
    }

    public ApiRequest<DoNotDisturbSettings> getDoNotDisturbSettings() {
        Api api = this.apiManager.getClient();
        ApiRequest apiRequest = null;
        if (api != null) apiRequest = api.getDoNotDisturbSettings();
        if (apiRequest == null) return unavailableInfo();
        return apiRequest;
    }

    /**
     * Neither path contacts the server. enqueue reports the failure to the listener before
     * returning, and execute throws the same exception, undeclared.
     */
    static final class unavailableInfoCall extends ApiRequest {

        @Override
        public void enqueue(final Listener listener) {
            listener.onFailure(new NetworkException(0, "Api not created", 1, null));

        }

        @Override
        public Object execute() {
            throw sneakyThrow(new NetworkException(0, "Api not created", 1, null));

        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // Works because the cast to T is erased and T is inferred as RuntimeException where it
            // is called.
            throw (T) thrown;
        }

    }
}
