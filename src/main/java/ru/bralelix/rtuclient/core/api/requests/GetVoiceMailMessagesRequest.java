/*
 * Builds the request for the list of voicemail messages. The caller's credentials go under
 * authorize, and a Get command on the VoiceMailMessageList table goes under command. Both are
 * immutable once the constructor returns.
 */
package ru.bralelix.rtuclient.core.api.requests;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import kotlin.jvm.internal.Intrinsics;

@Root(name = "commands")
@Keep
public final class GetVoiceMailMessagesRequest {
    
    @Element
    private final RequestAuthData authorize;
    @Element
    private final RequestCommand command;
    
    public GetVoiceMailMessagesRequest(String login, String password, String domain) {
        Intrinsics.checkNotNullParameter(login, "login");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(domain, "domain");
        this.authorize = new RequestAuthData(login, password, domain, null, 8, null);
        // Mask 4 leaves the version attribute unset for this command.
        this.command = new RequestCommand("Get", "VoiceMailMessageList", null, 4, null);
    }

    public final RequestAuthData getAuthorize() {
        return this.authorize;
    }

    public final RequestCommand getCommand() {
        return this.command;
    }
}
