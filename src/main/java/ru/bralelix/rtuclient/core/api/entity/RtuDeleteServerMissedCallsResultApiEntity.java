/*
 * Decodes the reply to deleting missed calls held on the server. Simple XML collects the <command>
 * elements under Root into tempCommand, and after parsing fixApi keeps the first as command. Both
 * result and guid of that Command sit inside one nested <item> element.
 */
package ru.bralelix.rtuclient.core.api.entity;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Keep
@Root(name = "Root")
public final class RtuDeleteServerMissedCallsResultApiEntity extends RtuBaseApiEntity<RtuDeleteServerMissedCallsResultApiEntity.Command> {

    private Command command;
    @Nullable
    @ElementList(name = "command", inline = true, required = false)
    private List<Command> tempCommand;

    public RtuDeleteServerMissedCallsResultApiEntity() {
        this(null, null);
    }

    /**
     * Builds an instance in code. fixApi does not run here, so command is taken as given and the
     * list is only stored.
     */
    public RtuDeleteServerMissedCallsResultApiEntity(Command command, @Nullable List<Command> commandOrNull) {
        this.command = command;
        this.tempCommand = commandOrNull;
    }

    /**
     * Keeps only the first parsed command; a reply with none leaves command null.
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
         * Read from <command><item><result> and required, so its absence rejects the reply.
         */
        @Path(value = "item")
        @Element
        private boolean result;
        /**
         * Shares the same <item> parent as result but may be absent, in which case getGuid returns
         * null.
         */
        @Nullable
        @Path(value = "item")
        @Element(required = false)
        private String guid;

        public boolean getResult() {
            return result;
        }

        @Nullable
        public String getGuid() {
            return guid;
        }

        public void setGuid(@Nullable String guid) {
            this.guid = guid;
        }

        public void setResult(boolean result) {
            this.result = result;
        }
    }

}
