/*
 * Maps the voice-mail reply into a list of VoiceMailMessage through app.mapper.VoiceMailMapper,
 * for RtuApiClient.getVoiceMailMessages.
 */
package api;

import java.util.List;

import ru.bralelix.rtuclient.core.api.entity.RtuVoiceMailMessagesApiEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class VoiceMailMapper extends Lambda<List<? extends app.model.VoiceMailMessage>> implements Function1<RtuVoiceMailMessagesApiEntity, List<? extends app.model.VoiceMailMessage>> {
    public static final VoiceMailMapper INSTANCE = new VoiceMailMapper();

    VoiceMailMapper() {
        super(1);
    }

    @Override
    public List<app.model.VoiceMailMessage> invoke(RtuVoiceMailMessagesApiEntity it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // A fresh delegate per reply means no mapping state carries over between calls.
        return new app.mapper.VoiceMailMapper().mapVoiceMails(it);
    }
}
