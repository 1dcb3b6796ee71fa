/*
 * Wraps the server's terminal calls for this device: list, create, delete and edit. Each method
 * asks the ConnectionManager for its client at call time and never caches it, so a client created
 * or dropped later is picked up on the next call. Create and edit both send their description
 * through title(), which appends the device id.
 */
package app.account2;

import android.os.Build;

import api.Api;
import api.ApiRequest;
import api.ConnectionManager;
import app.device.DeviceIdProvider;
import app.model.RtuTerminals;

/**
 * The server's terminals. This device's terminals are described to the server as
 * "description@deviceId" (TerminalMapper splits the device id back off). Every method returns a
 * non-null request; with no client it fails with "Api not created". The push token goes with
 * the update PushRegistrar sends.
 */
public final class TerminalsGateway {
    private final ConnectionManager apiManager;
    private final DeviceIdProvider deviceIdProvider;

    public TerminalsGateway(ConnectionManager apiManager, DeviceIdProvider deviceIdProvider) {
        this.apiManager = apiManager;
        this.deviceIdProvider = deviceIdProvider;
    }

    public ApiRequest<RtuTerminals> getTerminals() {
        Api api = apiManager.getClient();
        return api != null ? api.getUserTerminals() : new ContactApi.unavailableContactCall();
    }

    /**
     * Creates a terminal for this device and returns its id. A null description names it after
     * the device model.
     */
    public ApiRequest<String> getTerminalId(String description) {
        Api api = apiManager.getClient();
        // Creating sends the same enabled flag and token as the two-argument update, so a new
        // terminal starts with the values that updateTerminal(id, description) would write.
        return api != null ? api.createTerminal(title(description), true, "") : new ContactApi.unavailableContactCall();
    }

    public ApiRequest<Boolean> removeTerminal(String id) {
        Api api = apiManager.getClient();
        return api != null ? api.deleteTerminal(id) : new ContactApi.unavailableContactCall();
    }

    /**
     * Writes the description back with this device's id, so the terminal counts as this device's.
     */
    public ApiRequest<Boolean> updateTerminal(String id, String description) {
        return updateTerminal(id, description, true, "");
    }

    /**
     * The same, with whether calls are pushed to the terminal and its push token (PushRegistrar).
     */
    public ApiRequest<Boolean> updateTerminal(String id, String description, boolean enabled, String token) {
        Api api = apiManager.getClient();
        return api != null ? api.editTerminal(id, title(description), enabled, token) : new ContactApi.unavailableContactCall();
    }

    private String title(String description) {
        return (description != null ? description : Build.MODEL) + "@" + deviceIdProvider.getDeviceId();
    }
}
