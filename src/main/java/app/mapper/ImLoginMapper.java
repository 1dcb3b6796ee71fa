package app.mapper;

import ru.bralelix.rtuclient.core.api.entity.RtuImLoginForNumberApiEntity;

import kotlin.jvm.internal.Intrinsics;

public final class ImLoginMapper {
    public final String mapLogin(RtuImLoginForNumberApiEntity entity) {
        Intrinsics.checkNotNullParameter(entity, "entity");
        RtuImLoginForNumberApiEntity.Command command = entity.getCommand();
        // The command is passed to Intrinsics.checkNotNull rather than branched on, unlike the list mappers here.
        Intrinsics.checkNotNull(command);
        return ga.g_2.F0(ga.g_2.y(command.getImLogin(), "\n", "", false, 4, (Object) null)).toString();
    }
}
