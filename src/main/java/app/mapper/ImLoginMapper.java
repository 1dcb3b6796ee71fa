package app.mapper;

import kotlin.text.StringsKt;
import ru.bralelix.rtuclient.core.api.entity.RtuImLoginForNumberApiEntity;

import kotlin.jvm.internal.Intrinsics;

public final class ImLoginMapper {
    public final String mapLogin(RtuImLoginForNumberApiEntity entity) {
        Intrinsics.checkNotNullParameter(entity, "entity");
        RtuImLoginForNumberApiEntity.Command command = entity.getCommand();
        // The command is passed to Intrinsics.checkNotNull rather than branched on, unlike the list mappers here.
        Intrinsics.checkNotNull(command);
        return StringsKt.trim(StringsKt.replace(command.getImLogin(), "\n", "", false)).toString();
    }
}
