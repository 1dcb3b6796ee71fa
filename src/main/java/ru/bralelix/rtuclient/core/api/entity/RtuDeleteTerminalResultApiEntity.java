/*
 * Decodes the reply to deleting a terminal. Every <command> under Root goes into tempCommand, and
 * fixApi, run by Simple XML after parsing, promotes the first to command. The Command reports a
 * required result together with an optional numeric code and reason text.
 */
package ru.bralelix.rtuclient.core.api.entity;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Keep
@Root(name = "Root")
public final class RtuDeleteTerminalResultApiEntity extends RtuBaseApiEntity<RtuDeleteTerminalResultApiEntity.Command> {

    private Command command;
    /**
     * Inline list: each <command> sits directly under Root without a wrapper element. The list is
     * null when the reply has none.
     */
    @Nullable
    @ElementList(name = "command", inline = true, required = false)
    private List<Command> tempCommand;

    public RtuDeleteTerminalResultApiEntity() {
        this(null, null);
    }

    public RtuDeleteTerminalResultApiEntity(Command command, @Nullable List<Command> commandOrNull) {
        this.command = command;
        this.tempCommand = commandOrNull;
    }

    /**
     * Uses the first entry only; an empty or null list sets command to null.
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
         * code and reason are optional, so they are null whenever the reply omits them.
         */
        @Nullable
        @Element(required = false)
        private Integer code;
        @Nullable
        @Element(required = false)
        private String reason;
        /**
         * Must be present in every <command>, otherwise parsing fails.
         */
        @Element
        private boolean result;

        @Nullable
        public Integer getCode() {
            return code;
        }

        @Nullable
        public String getReason() {
            return reason;
        }

        public boolean getResult() {
            return result;
        }

        public void setCode(@Nullable Integer code) {
            this.code = code;
        }

        public void setReason(@Nullable String reason) {
            this.reason = reason;
        }

        public void setResult(boolean result) {
            this.result = result;
        }
    }

}
