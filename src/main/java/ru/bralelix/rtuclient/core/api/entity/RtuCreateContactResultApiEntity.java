/*
 * Parses the reply to creating a contact: a result flag and an optional guid, both read directly
 * from the command element. The command elements under Root go into tempCommand, and fixApi keeps
 * the first one as command after parsing.
 */
package ru.bralelix.rtuclient.core.api.entity;

import androidx.annotation.Keep;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Root(name = "Root")
@Keep
public final class RtuCreateContactResultApiEntity extends RtuBaseApiEntity<RtuCreateContactResultApiEntity.Command> {

    /**
     * Inline and optional, so no command element leaves both this list and the command null.
     */
    @ElementList(inline = true, name = "command", required = false)
    private List<Command> tempCommand;

    private Command command;

    public RtuCreateContactResultApiEntity() {
        this(null, null);
    }

    public RtuCreateContactResultApiEntity(Command command, List<Command> tempCommand) {
        this.command = command;
        this.tempCommand = tempCommand;
    }

    @Commit
    @SuppressWarnings("unused")
    private void fixApi() {
        // A null or empty list gives a null command, and only the first entry survives.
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

        /**
         * Unlike in the call-forwarding result, guid sits directly in command. When it is absent
         * it stays null.
         */
        @Element(required = false)
        private String guid;
        /**
         * Required, so a command without a result element fails to parse.
         */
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
