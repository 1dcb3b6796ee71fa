/*
 * Builds the request for a fresh token from nothing but a domain. Login and password are sent as
 * empty strings, and the command is Get on the Token table. Unlike the other request classes its
 * fields are mutable, so callers can swap in other credentials or another command through the
 * setters before the object is serialized.
 */
package ru.bralelix.rtuclient.core.api.requests;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import kotlin.jvm.internal.Intrinsics;

@Root(name = "commands")
@Keep
public final class RefreshTokenRequest {


    @Element
    private RequestAuthData authorize;
    @Element
    private RequestCommand command;


    public RefreshTokenRequest(String domain) {
        Intrinsics.checkNotNullParameter(domain, "domain");
        this.authorize = new RequestAuthData("", "", domain, null, 8, null);
        this.command = new RequestCommand("Get", "Token", null, 4, null);
    }

    public final RequestAuthData getAuthorize() {

        return this.authorize;
    }

    public final RequestCommand getCommand() {

        return this.command;
    }

    public final void setAuthorize(RequestAuthData requestAuthData) {
        // Both setters reject null with an exception, which keeps the two required elements
        // filled.
        Intrinsics.checkNotNullParameter(requestAuthData, "<set-?>");
        this.authorize = requestAuthData;
    }

    public final void setCommand(RequestCommand requestCommand) {
        Intrinsics.checkNotNullParameter(requestCommand, "<set-?>");
        this.command = requestCommand;
    }
}
