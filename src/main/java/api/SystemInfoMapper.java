/*
 * Maps the system-info reply into a ServerConfig through app.mapper.SystemInfoMapper, for
 * RtuApiClient.getSystemInfo.
 */
package api;

import app.model.ServerConfig;

import ru.bralelix.rtuclient.core.api.entity.RtuSystemInfoApiEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class SystemInfoMapper extends Lambda<ServerConfig> implements Function1<RtuSystemInfoApiEntity, ServerConfig> {
    public static final SystemInfoMapper INSTANCE = new SystemInfoMapper();

    SystemInfoMapper() {
        super(1);
    }

    @Override
    public ServerConfig invoke(RtuSystemInfoApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // A new delegate is created for each reply.
        return new app.mapper.SystemInfoMapper().map(it);
    }
}
