/*
 * Flattens a voice-mail listing response into a list of VoiceMailMessage objects, copying guid,
 * folder, sender, duration and date from each entry in order. A missing command or a missing
 * message list gives an empty list instead of an error.
 */
package app.mapper;

import app.model.VoiceMailMessage;

import java.util.ArrayList;
import java.util.List;

import ru.bralelix.rtuclient.core.api.entity.RtuVoiceMailMessagesApiEntity;

import kotlin.jvm.internal.Intrinsics;

public final class VoiceMailMapper {
    public final List mapVoiceMails(RtuVoiceMailMessagesApiEntity entity) {
        Intrinsics.checkNotNullParameter(entity, "entity");
        List arrayList = new ArrayList();
        RtuVoiceMailMessagesApiEntity.Command command = entity.getCommand();
        // Unlike AccountMapper, a null command is tolerated here, so callers always get a list,
        // possibly empty.
        if (command != null) {
            List<RtuVoiceMailMessagesApiEntity.Command.VoiceMail> voiceMailsList = command.getVoiceMailsList();
            if (voiceMailsList != null) {
                for (RtuVoiceMailMessagesApiEntity.Command.VoiceMail voiceMail : voiceMailsList) {
                    arrayList.add(
                            new VoiceMailMessage(
                                    voiceMail.getGuid(),
                                    voiceMail.getFolder(),
                                    voiceMail.getSender(),
                                    voiceMail.getDuration(),
                                    voiceMail.getDate()
                            )
                    );
                }
            }
        }
        return arrayList;
    }
}
