/*
 * Requests one contact card identified by guid. Credentials go into the authorize element, and a
 * VCardCommand, stored as a plain RequestCommand, fills the command element.
 */
package ru.bralelix.rtuclient.core.api.requests;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import kotlin.jvm.internal.Intrinsics;

@Root(name = "commands")
@Keep
public final class GetVCardRequest {

    @Element
    private final RequestAuthData authorize;
    @Element
    private final RequestCommand command;
    
    public GetVCardRequest(String login, String password, String domain, String guid) {
        Intrinsics.checkNotNullParameter(login, "login");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(domain, "domain");
        Intrinsics.checkNotNullParameter(guid, "guid");

        this.authorize = new RequestAuthData(login, password, domain, null, 8, null);
        // The object stored is a VCardCommand, so the guid is sent inside the command element
        // along with the Get and VCard attributes.
        this.command = new VCardCommand(guid);
    }

    public final RequestAuthData getAuthorize() {
        return this.authorize;
    }

    public final RequestCommand getCommand() {
        return this.command;
    }
}
