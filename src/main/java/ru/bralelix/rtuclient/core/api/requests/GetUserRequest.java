/*
 * Builds the request for the signed-in user's record. It puts the credentials under authorize and
 * a Get command on the User table under command, inside a commands root.
 */
package ru.bralelix.rtuclient.core.api.requests;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import kotlin.jvm.internal.Intrinsics;

@Root(name = "commands")
@Keep
public final class GetUserRequest {


    @Element
    private final RequestAuthData authorize;
    @Element
    private final RequestCommand command;


    public GetUserRequest(String login, String password, String domain) {
        Intrinsics.checkNotNullParameter(login, "login");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(domain, "domain");
        // The null from mask 4 means no version attribute is sent with this command.
        this.authorize = new RequestAuthData(login, password, domain, null, 8, null);
        this.command = new RequestCommand("Get", "User", null, 4, null);
    }

    public final RequestAuthData getAuthorize() {
        return this.authorize;
    }

    public final RequestCommand getCommand() {
        return this.command;
    }
}
