/*
 * Serializes login, password and domain under a commands root, together with a Get command on the
 * User table. Simple XML reads the two annotated fields, and @Keep stops the shrinker from
 * removing them.
 */
package ru.bralelix.rtuclient.core.api.requests;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import kotlin.jvm.internal.Intrinsics;

@Root(name = "commands")
@Keep
public final class GetTokenRequest {


    @Element
    private final RequestAuthData authorize;
    @Element
    private final RequestCommand command;
    
    public GetTokenRequest(String login, String password, String domain) {
        Intrinsics.checkNotNullParameter(login, "login");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(domain, "domain");
        this.authorize = new RequestAuthData(login, password, domain, null, 8, null);
        // The command sent is Get on the User table, the same one GetUserRequest builds.
        this.command = new RequestCommand("Get", "User", null, 4, null);
    }

    public final RequestAuthData getAuthorize() {
        return this.authorize;
    }

    public final RequestCommand getCommand() {
        return this.command;
    }
}
