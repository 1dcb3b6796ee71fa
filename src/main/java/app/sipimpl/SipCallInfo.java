/*
 * Holds one call endpoint as user, host, optional port and display name, and rebuilds the SIP
 * address from those parts. The address constructor takes its parts from SipAddressParser and
 * never has a port. The three-part constructor never has a display name. getName and getNumber
 * both return the user part, and setName replaces it, so addresses built later carry the new user.
 */
package app.sipimpl;

import android.text.TextUtils;

import app.sip2.CallInfo;
import app.sip2.SipAddressParser;

/**
 * One endpoint of a call, "sip:name@server[:port]". The name is the user part (a number); it is the
 * only part that changes after creation.
 */
public class SipCallInfo implements CallInfo {
    private String name;
    private final String server;
    private final String port;
    private final String displayName;

    /** Parses "Display <sip:user@host>", "sip:user@host", "user@host" or a bare user. */
    public SipCallInfo(String address) {
        SipAddressParser.ParsedAddress parsed = SipAddressParser.parse(address);
        name = parsed.user;
        server = parsed.host;
        port = "";
        displayName = parsed.displayName;
    }

    public SipCallInfo(String server, String port, String number) {
        this.name = number;
        this.server = server;
        // A null port becomes "", so getAddress leaves off the ":port" suffix.
        this.port = port == null ? "" : port;
        this.displayName = "";
    }

    @Override
    public String getAddress() {
        // Example: server "pbx", port "5060" and name "101" give "sip:101@pbx:5060"; an empty port
        // gives "sip:101@pbx".
        String address = "sip:" + name + "@" + server + (TextUtils.isEmpty(port) ? "" : ":" + port);
        return TextUtils.isEmpty(displayName) ? address : "\"" + displayName + "\" <" + address + ">";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNumber() {
        return name;
    }

    @Override
    public String getEmail() {
        return "";
    }

    /** The display name, "" when the address had none. */
    @Override
    public String getGuid() {
        return displayName;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
