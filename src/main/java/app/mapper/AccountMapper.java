/*
 * Turns an RTU user-info response into a ServiceGroup. mapAccount reads the user's id and
 * pServedUser and hands the response to mapServices, which walks the user's service entries and
 * converts each recognized command string into an RtuService. Both methods require a non-null
 * command object in the response and throw before building anything if it is missing. Entries
 * whose command text matches no known name are dropped silently, so the result can be shorter than
 * the input list.
 */
package app.mapper;

import app.model.RtuService;
import app.model.RtuService.ServiceCommand;
import app.model.ServiceGroup;

import java.util.ArrayList;
import java.util.List;

import ru.bralelix.rtuclient.core.api.entity.RtuUserInfoApiEntity;

import kotlin.jvm.internal.Intrinsics;

public final class AccountMapper {
    /**
     * Returns a new list that keeps the response's order and holds only entries with a recognized
     * command; an empty services list yields an empty result.
     */
    private final List mapServices(RtuUserInfoApiEntity entity) {
        ServiceCommand serviceCommand;
        ArrayList list = new ArrayList();

        RtuUserInfoApiEntity.Command command = entity.getCommand();
        // Intrinsics.checkNotNull throws NullPointerException when the response has no command, so
        // a malformed payload fails here instead of producing an empty list.
        Intrinsics.checkNotNull(command);
        List<RtuUserInfoApiEntity.Command.User.Service> services = command.getUser().getServices();

        for (RtuUserInfoApiEntity.Command.User.Service service : services) {
            String commandName = service.getCommand();

            // Matching is exact and case-sensitive against the server's command names, including
            // the one with a space, "ChatRoom API". For example "Forward" becomes CALL_FORWARD,
            // while "forward" falls to the default branch. A new ServiceCommand needs its own case
            // here, or entries with that name never reach the model.
            switch (commandName) {
                case "QuerySpeedDial":
                    serviceCommand = ServiceCommand.QUERY_SPEED_DIAL;
                    break;
                case "QueryAlarm":
                    serviceCommand = ServiceCommand.QUERY_ALARM;
                    break;
                case "QueryServiceList":
                    serviceCommand = ServiceCommand.QUERY_SERVICE_LIST;
                    break;
                case "MultiTerminal":
                    serviceCommand = ServiceCommand.MULTI_TERMINAL;
                    break;
                case "Transfer":
                    serviceCommand = ServiceCommand.TRANSFER;
                    break;
                case "Forward":
                    serviceCommand = ServiceCommand.CALL_FORWARD;
                    break;
                case "ChatRoom API":
                    serviceCommand = ServiceCommand.CHAT_ROOM_API;
                    break;
                case "InstantMessaging":
                    serviceCommand = ServiceCommand.INSTANT_MESSAGING;
                    break;
                case "DoNotDisturb":
                    serviceCommand = ServiceCommand.DO_NOT_DISTURB;
                    break;
                case "SubscriberPickUp":
                    serviceCommand = ServiceCommand.SUBSCRIBER_PICKUP;
                    break;
                case "WebCallbackOrder":
                    serviceCommand = ServiceCommand.WEB_CALLBACK_ORDER;
                    break;
                case "FollowMe":
                    serviceCommand = ServiceCommand.FOLLOW_ME;
                    break;
                case "SpeedDial":
                    serviceCommand = ServiceCommand.SPEED_DIAL;
                    break;
                case "Hold":
                    serviceCommand = ServiceCommand.HOLD;
                    break;
                case "CLIR":
                    serviceCommand = ServiceCommand.CLIR;
                    break;
                case "CLIP":
                    serviceCommand = ServiceCommand.CLIP;
                    break;
                case "IVR":
                    serviceCommand = ServiceCommand.IVR;
                    break;
                case "VoiceMailForwarding":
                    serviceCommand = ServiceCommand.VOICE_MAIL_FORWARDING;
                    break;
                case "SubscriberAutoDialCallBack":
                    serviceCommand = ServiceCommand.SUBSCRIBER_AUTO_DIAL_CALLBACK;
                    break;
                case "WebToFax":
                    serviceCommand = ServiceCommand.WEB_TO_FAX;
                    break;
                case "MptyConference":
                    serviceCommand = ServiceCommand.MPTY_CONFERENCE;
                    break;
                case "QueryFwd":
                    serviceCommand = ServiceCommand.QUERY_FWD;
                    break;
                case "SavePrompt":
                    serviceCommand = ServiceCommand.SAVE_PROMPT;
                    break;
                case "VoiceMailBoxAccess":
                    serviceCommand = ServiceCommand.VOICE_MAIL_BOX_ACCESS;
                    break;
                case "Conference":
                    serviceCommand = ServiceCommand.CONFERENCE;
                    break;
                case "Redial":
                    serviceCommand = ServiceCommand.REDIAL;
                    break;
                case "CallWaiting":
                    serviceCommand = ServiceCommand.CALL_WAITING;
                    break;
                case "VotePhone":
                    serviceCommand = ServiceCommand.VOTE_PHONE;
                    break;
                default:
                    // continue skips the add below, so an unknown command produces no RtuService
                    // at all rather than one with a placeholder command.
                    continue;
            }
            String number = service.getNumber();
            // A missing number becomes "", which keeps RtuService's number non-null; for example a
            // "Hold" entry without a number maps to RtuService(HOLD, "").
            list.add(new RtuService(serviceCommand, number != null ? number : ""));
        }
        return list;
    }

    /**
     * Entry point of the mapper. The command is checked here and again inside mapServices, and the
     * user's id and pServedUser go to ServiceGroup exactly as the getters return them.
     */
    public final ServiceGroup mapAccount(RtuUserInfoApiEntity entity) {
        Intrinsics.checkNotNullParameter(entity, "entity");
        RtuUserInfoApiEntity.Command command = entity.getCommand();
        Intrinsics.checkNotNull(command);
        RtuUserInfoApiEntity.Command.User user = command.getUser();
        return new ServiceGroup(user.getId(), user.getPServedUser(), mapServices(entity));
    }
}
