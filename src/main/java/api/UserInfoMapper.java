/*
 * Maps a user-info reply into a ServiceGroup through app.mapper.AccountMapper, for
 * RtuApiClient.getUserInfo.
 */
package api;

import app.model.ServiceGroup;

import ru.bralelix.rtuclient.core.api.entity.RtuUserInfoApiEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class UserInfoMapper extends Lambda<ServiceGroup> implements Function1<RtuUserInfoApiEntity, ServiceGroup> {
    public static final UserInfoMapper INSTANCE = new UserInfoMapper();

    UserInfoMapper() {
        super(1);
    }

    @Override
    public ServiceGroup invoke(RtuUserInfoApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // PasswordChangeMapper uses the same delegate for its own reply.
        return new app.mapper.AccountMapper().mapAccount(it);
    }
}
