/*
 * Decodes a generic success reply. Every <command> under Root lands in tempCommand, and the
 * @Commit hook fixApi sets command to the first of them. Command carries just the required result
 * flag, read straight from <result> with no <item> wrapper.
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
public final class RtuResultApiEntity extends RtuBaseApiEntity<RtuResultApiEntity.Command> {

    private Command command;
    @Nullable
    @ElementList(name = "command", inline = true, required = false)
    private List<Command> tempCommand;

    public RtuResultApiEntity() {
        this(null, null);
    }

    public RtuResultApiEntity(Command command, @Nullable List<Command> commandOrNull) {
        this.command = command;
        this.tempCommand = commandOrNull;
    }

    /**
     * A reply without <command> elements yields a null command; extra ones are dropped.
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
        command = value;
    }

    @Root(strict = false)
    @Keep
    public static final class Command {
        /**
         * Required: a <command> lacking <result> fails to parse.
         */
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
