/*
 * Builds the XML request for system information. The commands root carries login, password and
 * domain under authorize, plus a command element naming Get on the SystemInfo table; nothing
 * changes after construction.
 */
package ru.bralelix.rtuclient.core.api.requests;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import kotlin.jvm.internal.Intrinsics;

@Root(name = "commands")
@Keep
public final class GetSystemInfoRequest {

    @Element
    private final RequestAuthData authorize;
    @Element
    private final RequestCommand command;
    
    
    public GetSystemInfoRequest(String login, String password, String domain) {
        Intrinsics.checkNotNullParameter(login, "login");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(domain, "domain");
        // The default-argument form with mask 8 keeps the credentials free of a new password.
        this.authorize = new RequestAuthData(login, password, domain, null, 8, null);
        // Mask 4 leaves version null, so the command carries only its name and table attributes.
        this.command = new RequestCommand("Get", "SystemInfo", null, 4, null);
    }

    public final RequestAuthData getAuthorize() {
        return this.authorize;
    }

    public final RequestCommand getCommand() {
        return this.command;
    }
}
