package app.mapper;

import ru.bralelix.rtuclient.core.api.entity.RtuImLoginForNumberApiEntity;

import app.util3.m_2;

public final class ImLoginMapper {
    public final String mapLogin(RtuImLoginForNumberApiEntity entity) {
        m_2.f(entity, "entity");
        RtuImLoginForNumberApiEntity.Command command = entity.getCommand();
        // The command is passed to m_2.c rather than branched on, unlike the list mappers here.
        m_2.c(command);
        return ga.g_2.F0(ga.g_2.y(command.getImLogin(), "\n", "", false, 4, (Object) null)).toString();
    }
}
