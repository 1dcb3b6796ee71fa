/*
 * Wraps a login, password and domain into one RequestAuthData that is built once, in the
 * constructor. Because the field carries @Element, Simple XML writes it as an "authorize" child
 * element whenever an instance of a subclass is serialized.
 */
package app.auth;

import org.simpleframework.xml.Element;

import ru.bralelix.rtuclient.core.api.requests.RequestAuthData;

import kotlin.jvm.internal.Intrinsics;

public abstract class AuthHolder {

    @Element
    private final RequestAuthData authorize;

    public AuthHolder(String login, String password, String domain) {
        Intrinsics.checkNotNullParameter(login, "login");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(domain, "domain");
        this.authorize = new RequestAuthData(login, password, domain, null, 8, null);
    }

    public final RequestAuthData getAuthorize() {
        return this.authorize;
    }
}
