/*
 * Maps the reply to a password change into a ServiceGroup through app.mapper.AccountMapper, the
 * same delegate that UserInfoMapper uses.
 */
package api;

import app.model.ServiceGroup;

import ru.bralelix.rtuclient.core.api.entity.RtuUserInfoApiEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class PasswordChangeMapper extends Lambda<ServiceGroup> implements Function1<RtuUserInfoApiEntity, ServiceGroup> {
    public static final PasswordChangeMapper INSTANCE = new PasswordChangeMapper();

    PasswordChangeMapper() {
        super(1);
    }

    @Override
    public ServiceGroup invoke(RtuUserInfoApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // This works because RtuApiClient.changePassword adds a getUser command after the change,
        // so the reply carries user info.
        return new app.mapper.AccountMapper().mapAccount(it);
    }
}
