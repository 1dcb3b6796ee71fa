/*
 * Exposes the current API client's contact operations, one method per server call. Each method
 * asks the ConnectionManager for its client, builds the request and returns it unstarted, for the
 * caller to enqueue or execute. If there is no client, or the client returns no request, the
 * method returns an unavailableContactCall instead. Callers therefore never get null, and a
 * missing client shows up as an ordinary NetworkException failure.
 */
package app.account2;

import java.util.List;

import api.Api;
import api.ApiRequest;
import api.ConnectionManager;
import app.model.RtuContact;
import app.network.NetworkException;

public final class ContactApi {
    private final ConnectionManager apiManager;

    public ContactApi(ConnectionManager apiManager) {
        this.apiManager = apiManager;
    }

    public ApiRequest<Boolean> addContactToGroup(String contactGuid, String groupGuid) {
        // Read anew on every call, so each request uses whichever client the manager holds at that
        // moment.
        Api api = this.apiManager.getClient();
        ApiRequest apiRequest = null;
        if (api != null) apiRequest = api.addContactToGroup(contactGuid, groupGuid);
        // Covers both a missing client and a client that returns null.
        if (apiRequest == null) return unavailableContact();
        return apiRequest;
    }

    public ApiRequest<String> createContact(String guid, String name, String number, String email, String vcard) {
        Api api = this.apiManager.getClient();
        ApiRequest apiRequest = null;
        if (api != null) apiRequest = api.createContact(guid, name, number, email, vcard);
        if (apiRequest == null) return unavailableContact();
        return apiRequest;
    }

    public ApiRequest<Boolean> deleteContact(String groupGuid, String guid) {
        Api api = this.apiManager.getClient();
        ApiRequest apiRequest = null;
        if (api != null) apiRequest = api.deleteContact(groupGuid, guid);
        if (apiRequest == null) return unavailableContact();
        return apiRequest;
    }

    public ApiRequest<Boolean> updateContact(String guid, String name, String number, String email, String vcard) {
        Api api = this.apiManager.getClient();
        ApiRequest apiRequest = null;
        if (api != null) apiRequest = api.editContact(guid, name, number, email, vcard);
        if (apiRequest == null) return unavailableContact();
        return apiRequest;
    }

    public ApiRequest<List<RtuContact>> getContactList(long id) {
        Api api = this.apiManager.getClient();
        ApiRequest apiRequest = null;
        if (api != null) apiRequest = api.getContactList(id);
        if (apiRequest == null) return unavailableContact();
        return apiRequest;
    }

    public ApiRequest<String> getContactByGuid(String guid) {
        Api api = this.apiManager.getClient();
        ApiRequest apiRequest = null;
        if (api != null) apiRequest = api.getVCard(guid);
        if (apiRequest == null) return unavailableContact();
        return apiRequest;
    }

    private ApiRequest unavailableContact() {
        return new unavailableContactCall();
    }

    static final class unavailableContactCall extends ApiRequest {

        /**
         * Fails synchronously: onFailure runs once, before enqueue returns, and no request is
         * sent.
         */
        @Override
        public void enqueue(final Listener listener) {
            NetworkException exception = new NetworkException(0, "Api not created", 1, null);
            listener.onFailure(exception);

        }

        /**
         * Writing throw ahead of sneakyThrow lets the compiler accept the method without a return
         * statement.
         */
        @Override
        public Object execute() {
            throw sneakyThrow(new NetworkException(0, "Api not created", 1, null));

        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as RuntimeException at the call site, so no throws clause is needed.
            // The cast is erased, and the exception object itself is thrown.
            throw (T) thrown;
        }

    }
}
