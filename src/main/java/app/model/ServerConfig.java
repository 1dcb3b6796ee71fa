/*
 * Bundles a server version, three RtuServer endpoints (RTU, hybrid and IM) and a WSS proxy into
 * one immutable configuration. Of these, only the IM server and the proxy have getters. RtuServer
 * and RtuVersion are value types whose equality is based on their fields. DEFAULTS is a single
 * shared instance that supplies a fixed label.
 */
package app.model;

/**
 * Server and involved services config.
 */
public final class ServerConfig {

    /**
     * The private constructor means DEFAULTS is the only instance.
     */
    public static final class Defaults {
        private Defaults() {
        }

        public final String getLabel() {
            return "Favorite";
        }
    }

    //region Public API
    public static final Defaults DEFAULTS = new Defaults();

    public final RtuServer getImServer() {
        return imServer;
    }

    public final WssProxy getWssProxy() {
        return wssProxy;
    }
    //endregion

    private final RtuVersion rtuVersion;
    private final RtuServer rtuServer;
    private final RtuServer hybridServer;
    private final RtuServer imServer;
    private final WssProxy wssProxy;

    public ServerConfig(
            RtuVersion rtuVersion,
            RtuServer rtuServer,
            RtuServer hybridServer,
            RtuServer imServer,
            WssProxy wssProxy) {
        this.rtuVersion = rtuVersion;
        this.rtuServer = rtuServer;
        this.hybridServer = hybridServer;
        this.imServer = imServer;
        this.wssProxy = wssProxy;
    }

    public static final class RtuServer {

        private final String server;
        private final int port;

        public RtuServer(String server, int port) {
            this.server = server;
            this.port = port;
        }

        public final int getPort() {
            return port;
        }

        public final String getServer() {
            return server;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;
            if (!(other instanceof RtuServer))
                return false;
            RtuServer that = (RtuServer) other;
            // Requires a non-null server, because a null server makes this call throw
            // NullPointerException.
            if (!server.equals(that.server))
                return false;
            if (port != that.port)
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Starting from 0 makes the first step just the server hash; for example, a server
            // hash of 5 and port 443 give 31*5+443 = 598.
            int result = 0;
            result = 31 * result + server.hashCode();
            result = 31 * result + port;
            return result;
        }

        @Override
        public String toString() {
            return "RtuServer(server=" + server + ", port=" + port + ")";
        }
    }

    public static final class RtuVersion {
        private final int patch;
        private final int major;
        private final int minor;
        private final boolean isLatest;

        /**
         * The arguments are in patch, major, minor order, which is not version order.
         */
        public RtuVersion(int patch, int major, int minor) {
            this.patch = patch;
            this.major = major;
            this.minor = minor;
            // A major of -1 marks the version as latest. isLatest is derived from major, so
            // leaving it out of equals and hashCode keeps them consistent.
            this.isLatest = major==-1;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;
            if (!(other instanceof RtuVersion))
                return false;
            RtuVersion that = (RtuVersion) other;
            if (patch != that.patch)
                return false;
            if (major != that.major)
                return false;
            if (minor != that.minor)
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            int result = 0;
            result = 31 * result + patch;
            result = 31 * result + major;
            result = 31 * result + minor;
            return result;
        }

        @Override
        public String toString() {
            // Example: new RtuVersion(3, 1, 2) prints "1.2.3", and a latest version prints as
            // "-1.minor.patch".
            return major + "." + minor + "." + patch;
        }
    }

}
