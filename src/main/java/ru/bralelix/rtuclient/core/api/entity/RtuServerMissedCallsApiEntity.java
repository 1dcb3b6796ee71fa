/*
 * Decodes the server's list of missed calls. Simple XML gathers the <command> elements under Root
 * into tempCommand, and the @Commit hook fixApi keeps the first as command. That Command holds the
 * MissedCall entries written directly inside it, and each MissedCall must carry call_id, date,
 * guid and number.
 */
package ru.bralelix.rtuclient.core.api.entity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

/**
 * Сущность списка пропущенных вызовов на сервере.
 */
@Keep
@Root(name = "Root")
public final class RtuServerMissedCallsApiEntity extends RtuBaseApiEntity<RtuServerMissedCallsApiEntity.Command> {

    /**
     * Holds the chosen command. It has no XML annotation, so only fixApi, the constructor or
     * setCommand set it.
     */
    private Command command;
    @Nullable
    @ElementList(name = "command", inline = true, required = false)
    private List<Command> tempCommand;

    public RtuServerMissedCallsApiEntity() {
        this(null, null);
    }

    public RtuServerMissedCallsApiEntity(Command command, @Nullable List<Command> commandOrNull) {
        this.command = command;
        this.tempCommand = commandOrNull;
    }

    /**
     * Runs after parsing. A null or empty tempCommand gives a null command, so getCommand must be
     * checked before reading missed calls.
     */
    @Commit
    private void fixApi() {
        setCommand(tempCommand != null ? CollectionsKt.firstOrNull(tempCommand) : null);
    }

    @Override
    public Command getCommand() {
        return command;
    }

    @Override
    public void setCommand(@Nullable Command value) {
        this.command = value;
    }

    @Root(strict = false)
    @Keep
    public static final class Command {

        /**
         * Each <MissedCall> element directly inside <command> becomes one entry, with no wrapper
         * element. When none appear the field stays null rather than an empty list, so callers
         * must handle null.
         */
        @Nullable
        @ElementList(entry = "MissedCall", inline = true, required = false)
        private List<MissedCall> missedCalls;

        @Nullable
        public List<MissedCall> getMissedCalls() {
            return missedCalls;
        }

        public void setMissedCalls(@Nullable List<MissedCall> missedCalls) {
            this.missedCalls = missedCalls;
        }

        /**
         * Unknown child elements of a <MissedCall> are ignored because strict is false.
         */
        @Root(strict = false)
        @Keep
        public static final class MissedCall {
            /**
             * All four fields are required text elements, so one missing in any <MissedCall> makes
             * the whole reply fail to parse. date is kept as the raw string.
             */
            @Element(name = "call_id")
            @NonNull
            public String callId;
            @Element
            @NonNull
            public String date;
            @Element
            @NonNull
            public String guid;
            @Element
            @NonNull
            public String number;

            @NonNull
            public String getCallId() {
                return callId;
            }

            @NonNull
            public String getDate() {
                return date;
            }

            @NonNull
            public String getGuid() {
                return guid;
            }

            @NonNull
            public String getNumber() {
                return number;
            }

            public void setCallId(@NonNull String callId) {
                this.callId = callId;
            }

            public void setDate(@NonNull String date) {
                this.date = date;
            }

            public void setGuid(@NonNull String guid) {
                this.guid = guid;
            }

            public void setNumber(@NonNull String number) {
                this.number = number;
            }
        }

    }

}
