/*
 * Pairs a service command with the number that invokes it, as an immutable value; both must be
 * non-null at construction. Equality checks the command by identity, which is enough for enum
 * constants, and the number by value. ServiceCommand names the command kinds only, with no codes
 * attached.
 */
package app.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * RTU service
 */
public final class RtuService {
    private final ServiceCommand command;
    private final String number;

    /**
     * Constructor
     *
     * @param command ServiceCommand
     * @param number  service number
     */
    public RtuService(ServiceCommand command, String number) {
        Intrinsics.checkNotNullParameter(command, "command");
        Intrinsics.checkNotNullParameter(number, "number");
        this.command = command;
        this.number = number;
    }

    public final ServiceCommand getCommand() {
        return this.command;
    }

    public final String getNumber() {
        return this.number;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof RtuService))
            return false;
        if (this.command != ((RtuService) other).command)
            return false;
        if (!Intrinsics.areEqual(this.number, ((RtuService) other).number))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Enum hashCode is identity-based, so this value can differ between runs and should not be
        // stored. Within one run it stays consistent with equals.
        int result = this.command.hashCode();
        result = 31 * result + this.number.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "RtuService(command=" + this.command + ", number=" + this.number + ")";
    }

    /**
     * Service command
     */
    public enum ServiceCommand {
        /**
         * The constants carry no codes, so their ordinals follow this declaration order. Inserting
         * a constant shifts the ordinals of every later one.
         */
        CALL_WAITING,
        CLIP,
        CLIR,
        CONFERENCE,
        FOLLOW_ME,
        HOLD,
        INSTANT_MESSAGING,
        IVR,
        MPTY_CONFERENCE,
        MULTI_TERMINAL,
        QUERY_ALARM,
        QUERY_FWD,
        QUERY_SERVICE_LIST,
        QUERY_SPEED_DIAL,
        REDIAL,
        SAVE_PROMPT,
        SPEED_DIAL,
        SUBSCRIBER_AUTO_DIAL_CALLBACK,
        SUBSCRIBER_PICKUP,
        TRANSFER,
        VOICE_MAIL_BOX_ACCESS,
        VOICE_MAIL_FORWARDING,
        CALL_FORWARD,
        DO_NOT_DISTURB,
        WEB_CALLBACK_ORDER,
        WEB_TO_FAX,
        CHAT_ROOM_API,
        VOTE_PHONE;

        /**
         * The constants as a list in declaration order, built once from values().
         */
        private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    }
}
