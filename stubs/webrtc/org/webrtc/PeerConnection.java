// Stand-in for the WebRTC media engine (org.webrtc, not served for the JVM): only the members the app calls.
package org.webrtc;

import java.util.Collections;
import java.util.List;

public class PeerConnection {
    public enum TlsCertPolicy { TLS_CERT_POLICY_SECURE, TLS_CERT_POLICY_INSECURE_NO_CHECK }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;
        public final String hostname;
        public final TlsCertPolicy tlsCertPolicy;

        private IceServer(Builder b) {
            urls = b.urls;
            username = b.username;
            password = b.password;
            hostname = b.hostname;
            tlsCertPolicy = b.tlsCertPolicy;
        }

        public static Builder builder(String uri) {
            return new Builder(Collections.singletonList(uri));
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";
            private String hostname = "";
            private TlsCertPolicy tlsCertPolicy = TlsCertPolicy.TLS_CERT_POLICY_SECURE;

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public Builder setHostname(String hostname) {
                this.hostname = hostname;
                return this;
            }

            public Builder setTlsCertPolicy(TlsCertPolicy tlsCertPolicy) {
                this.tlsCertPolicy = tlsCertPolicy;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(this);
            }
        }
    }
}
