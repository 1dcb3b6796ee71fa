/*
 * Holds the credentials written inside each request's authorize element. Login, password and
 * domain are required child elements, and new_password is optional. Instances never change after
 * construction. Most request classes build them through the default-argument constructor, which
 * discards newPassword; the new-password request uses the plain constructor instead.
 */
package ru.bralelix.rtuclient.core.api.requests;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Keep
public final class RequestAuthData {

    @Element
    private final String login;
    @Element
    private final String password;
    @Element
    private final String domain;
    /**
     * Because required is false, a null newPassword is accepted, so only requests that supply one
     * send this element.
     */
    @Element(name = "new_password", required = false)
    private final String newPassword;
    

    /**
     * Only newPassword may be null; a null login, password or domain makes the Intrinsics checks
     * throw before any field is set.
     */
    public RequestAuthData(String login, String password, String domain, String newPassword) {
        Intrinsics.checkNotNullParameter(login, "login");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(domain, "domain");

        this.login = login;
        this.password = password;
        this.domain = domain;
        this.newPassword = newPassword;
    }

    public final String getDomain() {
        return this.domain;
    }

    public final String getLogin() {
        return this.login;
    }

    public final String getNewPassword() {
        return this.newPassword;
    }

    public final String getPassword() {
        return this.password;
    }

    // Default-argument form: bit 8 of mask leaves newPassword null.
    public RequestAuthData(String login, String password, String domain, String newPassword, int mask, DefaultConstructorMarker marker) {
        // For example, mask 8 with newPassword "x" yields null, while mask 0 passes "x" through
        // unchanged.
        this(login, password, domain, (mask & 8) != 0 ? null : newPassword);
    }
}
