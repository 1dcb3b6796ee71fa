/*
 * Builds the XML body that asks the server for missed calls. It is a commands root holding the
 * caller's credentials in an authorize element and a Get command on the MissedCall table, both
 * fixed at construction.
 */
package ru.bralelix.rtuclient.core.api.requests;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import kotlin.jvm.internal.Intrinsics;

@Root(name = "commands")
@Keep
public final class GetMissedCallsRequest {


    @Element
    private final RequestAuthData authorize;
    @Element
    private final RequestCommand command;


    public GetMissedCallsRequest(String login, String password, String domain) {
        Intrinsics.checkNotNullParameter(login, "login");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(domain, "domain");
        // Mask 8 discards the fourth argument, so newPassword is null and no new_password element
        // is written.
        this.authorize = new RequestAuthData(login, password, domain, null, 8, null);
        this.command = new RequestCommand("Get", "MissedCall", null, 4, null);
    }

    public final RequestAuthData getAuthorize() {
        return this.authorize;
    }

    public final RequestCommand getCommand() {
        return this.command;
    }
}
