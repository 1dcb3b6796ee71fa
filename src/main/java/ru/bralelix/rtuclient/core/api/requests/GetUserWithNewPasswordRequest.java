/*
 * Builds a user request that also carries a new password. Unlike the sibling request classes, it
 * calls the four-argument RequestAuthData constructor directly. As a result new_password is
 * serialized next to login, password and domain, while the command stays Get on the User table.
 */
package ru.bralelix.rtuclient.core.api.requests;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import kotlin.jvm.internal.Intrinsics;

@Root(name = "commands")
@Keep
public final class GetUserWithNewPasswordRequest  {

    @Element
    private final RequestAuthData authorize;
    @Element
    private final RequestCommand command;
    
    public GetUserWithNewPasswordRequest(String login, String password, String domain, String newPassword) {
        Intrinsics.checkNotNullParameter(login, "login");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(domain, "domain");
        Intrinsics.checkNotNullParameter(newPassword, "newPassword");
        // The plain constructor keeps newPassword; the default-argument form with mask 8 would
        // replace it with null.
        this.authorize = new RequestAuthData(login, password, domain, newPassword);
        this.command = new RequestCommand("Get", "User", null, 4, null);
    }

    public final RequestAuthData getAuthorize() {
        return this.authorize;
    }

    public final RequestCommand getCommand() {
        return this.command;
    }
}
