/*
 * Parses the reply to creating a call-forwarding setting: whether it succeeded and, optionally,
 * the guid of the new rule. The command elements under Root are collected into tempCommand, and
 * fixApi keeps the first one as command after parsing.
 */
package ru.bralelix.rtuclient.core.api.entity;

import androidx.annotation.Keep;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Root(name = "Root")
@Keep
public final class RtuCreateCallForwardingSettingsResultApiEntity extends RtuBaseApiEntity<RtuCreateCallForwardingSettingsResultApiEntity.Command> {

    /**
     * Inline and optional, so a reply with no command leaves both this list and the command null.
     */
    @ElementList(inline = true, name = "command", required = false)
    private List<Command> tempCommand;

    private Command command;

    public RtuCreateCallForwardingSettingsResultApiEntity() {
        this(null, null);
    }

    public RtuCreateCallForwardingSettingsResultApiEntity(Command command, List<Command> tempCommand) {
        this.command = command;
        this.tempCommand = tempCommand;
    }

    @Commit
    @SuppressWarnings("unused")
    private void fixApi() {
        // A null or empty list yields a null command, and only the first of several entries is
        // kept.
        setCommand(tempCommand == null ? null : (Command) CollectionsKt.firstOrNull(tempCommand));
    }

    @Override
    public Command getCommand() {
        return command;
    }

    @Override
    public void setCommand(Command value) {
        command = value;
    }

    @Root(strict = false)
    @Keep
    public static final class Command {

        @Path("item")
        @Element(required = false)
        private String guid;
        /**
         * Also read from item, and required, so a reply without it fails to parse.
         */
        @Path("item")
        @Element
        private boolean result;

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public boolean getResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }
    }
}
