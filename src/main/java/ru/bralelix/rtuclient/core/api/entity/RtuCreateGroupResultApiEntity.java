/*
 * Turns an XML reply rooted at Root into one group-creation result. Simple XML gathers every
 * <command> child into tempCommand, then the @Commit hook fixApi keeps the first of them as
 * command, which the overridden accessors expose. Each Command holds an optional guid and a
 * required result flag.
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
public final class RtuCreateGroupResultApiEntity extends RtuBaseApiEntity<RtuCreateGroupResultApiEntity.Command> {

    private Command command;
    /**
     * Receives every inline <command> element and stays null when the reply has none, because the
     * list is not required.
     */
    @Nullable
    @ElementList(name = "command", inline = true, required = false)
    private List<Command> tempCommand;

    public RtuCreateGroupResultApiEntity() {
        this(null, null);
    }

    public RtuCreateGroupResultApiEntity(Command command, @Nullable List<Command> commandOrNull) {
        this.command = command;
        this.tempCommand = commandOrNull;
    }

    /**
     * Simple XML calls this after parsing. A null or empty list yields a null command, and with
     * three <command> elements only the first survives.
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
        @Element(required = false)
        private String guid;
        /**
         * Required, so a <command> without <result> fails to parse; the false default only matters
         * for objects built in code.
         */
        @Element
        private Boolean result = false;

        public String getGuid() {
            return guid;
        }

        public Boolean getResult() {
            return result;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public void setResult(Boolean result) {
            this.result = result;
        }
    }

}
