/*
 * Builds a ServerConfig from a system-info entity by running five parsers over the same command:
 * product version, awake server, selector server, IM server, and a WebSocket proxy taken from the
 * SIP listener list. Each parser reads entity.getCommand() again and needs it non-null. The
 * selector parser returns null on any parse problem. The awake parser returns null for a missing
 * or portless address but throws ParserException on a non-numeric port. Version, IM server and
 * proxy always end in ParserException when nothing usable is found. sneakyThrow lets the catch
 * blocks rethrow the caught object unchanged.
 */
package app.mapper;

import kotlin.text.StringsKt;
import app.model.WssProxy;
import app.model.ServerConfig;

import java.util.Iterator;
import java.util.List;

import app.imageloader.Logger2;
import app.network.ParserException;

import ru.bralelix.rtuclient.core.api.entity.RtuSystemInfoApiEntity;

import kotlin.jvm.internal.Intrinsics;

public final class SystemInfoMapper {
    public static final Companion Companion = new Companion(null);

    /**
     * A null address, or one without a colon, gives null. Otherwise only the first two
     * colon-separated parts are used: "host:8080:x" gives host "host" and port 8080. A non-numeric
     * port is logged, then ParserException is thrown carrying the raw address.
     */
    private final ServerConfig.RtuServer parseAwakeServer(RtuSystemInfoApiEntity entity) {
        try {
            RtuSystemInfoApiEntity.Command command = entity.getCommand();
            Intrinsics.checkNotNull(command);
            String awakeServerAddress = command.getAwakeServerAddress();
            if (awakeServerAddress != null) {
                List<String> parts = StringsKt.split(awakeServerAddress, new String[]{":"}, false, 0);
                if (parts.size() > 1) {
                    try {
                        return new ServerConfig.RtuServer(parts.get(0), Integer.parseInt(parts.get(1)));
                    } catch (NumberFormatException e) {
                        Logger2.logException("Cannot parse awake server", e);
                        throw new ParserException("Cannot parse awake server", awakeServerAddress);
                    }
                }
            }
            return null;
        } catch (Throwable throwable) {
            // ParserException is caught here too; sneakyThrow rethrows that same object, so
            // callers see the original exception type.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Unlike the awake server, the IM server is required. A missing port, or a non-numeric one
     * that is only logged before falling through, ends in ParserException with the raw IM server
     * string.
     */
    private final ServerConfig.RtuServer parseImServer(RtuSystemInfoApiEntity entity) {
        try {
            RtuSystemInfoApiEntity.Command command = entity.getCommand();
            Intrinsics.checkNotNull(command);
            List<String> parts = StringsKt.split(command.getIMServer(), new String[]{":"}, false, 0);
            if (parts.size() > 1) {
                try {
                    return new ServerConfig.RtuServer(parts.get(0), Integer.parseInt(parts.get(1)));
                } catch (NumberFormatException e) {
                    Logger2.logException("Cannot parse IM server", e);
                }
            }
            RtuSystemInfoApiEntity.Command failedCommand = entity.getCommand();
            Intrinsics.checkNotNull(failedCommand);
            String iMServer = failedCommand.getIMServer();
            throw new ParserException("Cannot parse IM server", iMServer);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Picks the first entry whose component is exactly "Product" and whose version is non-empty.
     * If there is none, ParserException carries the string form of the whole version list. A
     * non-numeric part gives ParserException with the version string.
     */
    private final ServerConfig.RtuVersion parseRtuVersion(RtuSystemInfoApiEntity entity) {
        try {
            RtuSystemInfoApiEntity.Command errorCommand = entity.getCommand();
            Intrinsics.checkNotNull(errorCommand);
            Iterator<RtuSystemInfoApiEntity.Command.VersionInfo> iterator = errorCommand.getVersionsInfoList().iterator();

            Object result = null;

            // First product component that reports a non-empty version
            while (iterator.hasNext()) {
                RtuSystemInfoApiEntity.Command.VersionInfo versionInfo = iterator.next();
                if (Intrinsics.areEqual(versionInfo.getComponent(), "Product") && versionInfo.getVersion().length() > 0) {
                    result = versionInfo;
                    break;
                }
            }

            RtuSystemInfoApiEntity.Command.VersionInfo versionsOfAllComponentsInfo = (RtuSystemInfoApiEntity.Command.VersionInfo) result;
            if (versionsOfAllComponentsInfo != null) {
                String version = versionsOfAllComponentsInfo.getVersion();
                if (version != null) {
                    try {
                        // The split is limited to three parts, and the third is cut at its first
                        // hyphen. "5.2.7-beta.1" gives major 5, minor 2, patch 7, and "5.2" gives
                        // patch 0. RtuVersion takes patch first, then major and minor. A
                        // single-part version such as "5" fails at parts.get(1) with
                        // IndexOutOfBoundsException rather than ParserException.
                        List parts = StringsKt.split(version, new String[]{"."}, false, 3);
                        int major = Integer.parseInt((String) parts.get(0));
                        int minor = Integer.parseInt((String) parts.get(1));
                        int patch = parts.size() > 2 ? Integer.parseInt((String) StringsKt.split((CharSequence) parts.get(2), new String[]{"-"}, false, 0).get(0)) : 0;
                        return new ServerConfig.RtuVersion(patch, major, minor);
                    } catch (NumberFormatException e) {
                        Logger2.logException("Cannot parse RTU version", e);
                        throw new ParserException("Cannot parse RTU version", version);
                    }
                }
            }
            RtuSystemInfoApiEntity.Command failedCommand = entity.getCommand();
            Intrinsics.checkNotNull(failedCommand);
            String list = failedCommand.getVersionsInfoList().toString();
            throw new ParserException("Cannot parse RTU version", list);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Same host:port split as the awake server, but a non-numeric port is only logged. This parser
     * never throws ParserException and returns null for a missing, portless or unparsable address.
     */
    private final ServerConfig.RtuServer parseSelectorServer(RtuSystemInfoApiEntity entity) {
        RtuSystemInfoApiEntity.Command command = entity.getCommand();
        Intrinsics.checkNotNull(command);
        String selectorServerAddress = command.getSelectorServerAddress();
        if (selectorServerAddress != null) {
            List<String> parts = StringsKt.split(selectorServerAddress, new String[]{":"}, false, 0);
            if (parts.size() > 1) {
                try {
                    return new ServerConfig.RtuServer(parts.get(0), Integer.parseInt(parts.get(1)));
                } catch (NumberFormatException e) {
                    Logger2.logException("Cannot parse Selector server", e);
                }
            }
        }
        return null;
    }

    /**
     * Scans the SIP listener strings in order and returns a proxy from the first one whose part
     * before the first colon is "wss" or "ws", ignoring case. Part 1 is the host and part 2 the
     * port; a missing or empty part 2 defaults to 443. So "wss:host:8443" gives 8443 and "ws:host"
     * gives 443. A non-numeric port is logged and the scan moves to the next listener. With no
     * usable listener, ParserException carries the list's string form.
     */
    private final WssProxy parseWssProxy(RtuSystemInfoApiEntity entity) {
        try {
            RtuSystemInfoApiEntity.Command command = entity.getCommand();
            Intrinsics.checkNotNull(command);
            for (String listener : command.getActiveSIPListenersInfo()) {
                List<String> parts = StringsKt.split(listener, new String[]{":"}, false, 0);
                if (StringsKt.equals("wss", parts.get(0), true) || StringsKt.equals("ws", parts.get(0), true)) {
                    boolean remoteAddressAvailable;
                    int port;
                    try {
                        remoteAddressAvailable = !(parts.size() > 2 && parts.get(2).length() > 0)? false: true ;

                        if (remoteAddressAvailable) {
                            port = Integer.parseInt(parts.get(2));
                        } else if (!remoteAddressAvailable) {
                            port = 443;
                        } else {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }

                        return new WssProxy(parts.get(0), parts.get(1), port);
                    } catch (NumberFormatException e) {
                        Logger2.logException("Cannot parse WSS proxy", e);
                    }
                }
            }
            RtuSystemInfoApiEntity.Command failedCommand = entity.getCommand();
            Intrinsics.checkNotNull(failedCommand);
            String list = failedCommand.getActiveSIPListenersInfo().toString();
            throw new ParserException("Cannot parse WSS proxy", list);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Java evaluates these arguments left to right, so a version failure stops before any server
     * address is parsed.
     */
    public final ServerConfig map(RtuSystemInfoApiEntity entity) {
        Intrinsics.checkNotNullParameter(entity, "entity");
        return new ServerConfig(parseRtuVersion(entity), parseAwakeServer(entity), parseSelectorServer(entity), parseImServer(entity), parseWssProxy(entity));
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so checked throwables pass without a throws
        // clause. The RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
