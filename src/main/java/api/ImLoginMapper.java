/*
 * Extracts the messaging login for a phone number by delegating to app.mapper.ImLoginMapper.
 * RtuApiClient.getImLogin pairs it with the getImLogin command.
 */
package api;

import ru.bralelix.rtuclient.core.api.entity.RtuImLoginForNumberApiEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class ImLoginMapper extends Lambda<String> implements Function1<RtuImLoginForNumberApiEntity, String> {
    public static final ImLoginMapper INSTANCE = new ImLoginMapper();

    ImLoginMapper() {
        super(1);
    }

    @Override
    public String invoke(RtuImLoginForNumberApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // A new delegate is made for each reply.
        return new app.mapper.ImLoginMapper().mapLogin(it);
    }
}
