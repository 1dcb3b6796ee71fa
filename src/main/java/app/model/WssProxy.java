/*
 * Describes a proxy endpoint by transport, server and port. The constructor precomputes a combined
 * address string, which toString returns.
 */
package app.model;

import org.jetbrains.annotations.NotNull;

public final class WssProxy {
      public final int getPort() {
         return this.port;
      }

      @NotNull
      public final String getServer() {
         return this.server;
      }

      @NotNull
      public final String getTransport() {
         return this.transport;
      }

      @NotNull
      private final String transport;
      @NotNull
      private final String server;
      private final int port;
      @NotNull
      private final String address;

      public WssProxy(@NotNull String transport, @NotNull String server, int port) {
         super();
         this.transport = transport;
         this.server = server;
         this.port = port;
         // An empty server gives "" whatever the transport and port are; otherwise, for example,
         // ("wss", "proxy", 443) gives "wss:proxy:443". A null server throws NullPointerException
         // at length().
         this.address = server.length() == 0 ? "" : this.transport + ":" + this.server + ":" + port;
      }

      @NotNull
      public String toString() {
         return this.address;
      }
   }
