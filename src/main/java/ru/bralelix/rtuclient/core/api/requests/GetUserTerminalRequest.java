/*
 * Asks for the user's terminal data. Login, password and domain are handed first to the AuthHolder
 * superclass, which holds the credentials, and this class adds only the Get command on the
 * UserTerminal table under the commands root.
 */
package ru.bralelix.rtuclient.core.api.requests;

import androidx.annotation.Keep;

import app.auth.AuthHolder;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import kotlin.jvm.internal.Intrinsics;

@Root(name = "commands")
@Keep
public final class GetUserTerminalRequest extends AuthHolder {
    
    @Element
    private final RequestCommand command;


    public GetUserTerminalRequest(String login, String password, String domain) {
        super(login, password, domain);
        Intrinsics.checkNotNullParameter(login, "login");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(domain, "domain");
        // Mask 4 drops the version, so only name and table are written.
        this.command = new RequestCommand("Get", "UserTerminal", null, 4, null);
    }


    public final RequestCommand getCommand() {
        return this.command;
    }
}
