package org.bralelix.rtu.im.messaging;

import org.bralelix.rtu.im.core.Core;

public class Commands$Login extends Commands$Command {
    public Commands$Login(String userName, int terminal, String password, long clientId, String server, int port) {
        this.userName = userName;
        this.terminal = terminal;
        this.password = password;
        this.clientId = clientId;
        this.server = server;
        this.port = port;
    }

    @Override
    protected long onExecute(Core core) {
        core.login(userName, terminal, password, clientId, server, port);
        return -1;
    }

    @Override
    public int getCode() {
        return 101;
    }

    /**
     * A null other gives false. This command's userName, password and server must be non-null,
     * since equals is called on them; the other's may be null.
     */
    public boolean matches(Commands$Login other) {
        return (other != null) &&
                userName.equals(other.userName) &&
                terminal == other.terminal &&
                password.equals(other.password) &&
                clientId == other.clientId &&
                server.equals(other.server) &&
                port == other.port;
    }

    @Override
    public String toString() {
        // The password is masked as **** and clientId is left out of this text.
        return "--> LOGIN {\n" +
                "\tuserName: " + userName + "\n" +
                "\tterminal: " + terminal + "\n" +
                "\tpassword: ****\n" +
                "\tserver:   " + server + "\n" +
                "\tport:     " + port + "\n" +
                "}";
    }

    public final String userName;
    public final int terminal;
    public final String password;
    public final long clientId;
    public final String server;
    public final int port;
}
