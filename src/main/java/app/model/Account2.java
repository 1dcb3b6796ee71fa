/*
 * Holds an immutable account configuration: credentials, device identity, an account kind, a
 * client type, and separate audio and video codec lists. Every field is set once in the
 * constructor and never reassigned. Most fields have plain getters. The device token can only be
 * seen through toString, and the video list only through hasVideoCodecs. The nested Codec is a
 * value type whose equality depends on both its name and its media type.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Account configuration.
 */
public final class Account2 {

    private final String id;
    private final String user;
    private final String password;
    private final String deviceId;
    private final String deviceToken;
    private final String description;
    private final Account2.AccountKind kind;
    private final Account2.ClientType clientType;
    /**
     * Both codec lists are stored as the references passed in; the constructor does not copy them.
     */
    private final List<Codec> audioCodecs;
    private final List<Codec> videoCodecs;

    public final ClientType getClientType() {
        return this.clientType;
    }

    public Account2(String id, String user, String password, String deviceId, String deviceToken,
                    String description, AccountKind kind, ClientType clientType,
                    List<Codec> audioCodecs, List<Codec> videoCodecs) {

        super();
        this.id = id;
        this.user = user;
        this.password = password;
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
        this.description = description;
        this.kind = kind;
        this.clientType = clientType;
        this.audioCodecs = audioCodecs;
        this.videoCodecs = videoCodecs;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getId() {
        return this.id;
    }

    public final Account2.AccountKind getKind() {
        return this.kind;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getUser() {
        return this.user;
    }

    /**
     * True when the list has at least one element; a null videoCodecs list passed to the
     * constructor makes this throw NullPointerException.
     */
    public final boolean hasVideoCodecs() {
        return !this.videoCodecs.isEmpty();
    }

    /**
     * The text masks the password and includes the device token exactly as stored, but leaves out
     * the codec lists.
     */
    @NotNull
    public String toString() {
        String id = this.id;
        String user = this.user;
        String description = this.description;
        // Enum values are concatenated through their toString, which gives the constant name, for
        // example "kind = RTU_CLIENT"; a null kind prints as "null".
        Object kind = this.kind;
        Object clientType = this.clientType;
        String deviceId = this.deviceId;
        String deviceToken = this.deviceToken;
        return "{ id = " + id + ", username = " + user + ", password = ****, desc = " + description + ", kind = " + kind + ", clientType = " + clientType + ", deviceId = " + deviceId + ", deviceToken: " + deviceToken + " }";
    }

    public static enum AccountKind {
        UNKNOWN,
        LATENT_RTU_CLIENT,
        RTU_CLIENT,
        GENERIC_SIP_TERMINAL;

        private AccountKind() {
        }
    }

    public static enum ClientType {
        UNKNOWN,
        ANDROID,
        IOS;

        private ClientType() {
        }
    }

    /**
     * Pairs a codec name with a media type; two Codecs are equal only when both parts match.
     */
    public static final class Codec {

        private final String name;
        private final MediaType type;

        public Codec(String name, MediaType type) {
            super();
            this.name = name;
            this.type = type;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Codec)) {
                return false;
            }
            Codec that = (Codec) other;
            // Intrinsics.areEqual counts two null names as equal and otherwise calls
            // String.equals.
            if (!Intrinsics.areEqual(this.name, that.name)) {
                return false;
            }
            // Enum constants are single instances, so comparing references is enough here.
            return this.type == that.type;
        }

        @Override
        public int hashCode() {
            // Dereferences both fields, so it needs a non-null name and type; for example, a name
            // hash of 10 with a type hash of 3 gives 313.
            return this.name.hashCode() * 31 + this.type.hashCode();
        }

        @NotNull
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Codec(name=");
            builder.append(this.name);
            builder.append(", type=");
            builder.append(this.type);
            builder.append(")");
            return builder.toString();
        }

        public enum MediaType {
            AUDIO,
            VIDEO,
            UNKNOWN;

            private MediaType() {
            }
        }
    }

}
