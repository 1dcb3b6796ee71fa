/*
 * Decodes the reply to changing do-not-disturb. Simple XML places every <command> under Root in
 * tempCommand, and the @Commit hook fixApi sets command to the first one or to null. The nested
 * Command exposes only the result flag found under <item>.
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
public final class RtuEditDoNotDisturbResultApiEntity extends RtuBaseApiEntity<RtuEditDoNotDisturbResultApiEntity.Command> {

    /**
     * Set by fixApi after parsing rather than by Simple XML, since it has no XML annotation.
     */
    private Command command;
    @Nullable
    @ElementList(name = "command", inline = true, required = false)
    private List<Command> tempCommand;

    public RtuEditDoNotDisturbResultApiEntity() {
        this(null, null);
    }

    public RtuEditDoNotDisturbResultApiEntity(Command command, @Nullable List<Command> commandOrNull) {
        this.command = command;
        this.tempCommand = commandOrNull;
    }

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
         * Required and read via the <item> path, so a reply lacking <item><result> cannot be
         * parsed.
         */
        @Path(value = "item")
        @Element
        private boolean result;

        public boolean getResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }
    }

}
