/*
 * Reads an XML reply whose root element is Root into a Command holding one optional vcard string.
 * The reader fills the inline list tempCommand, and the @Commit method fixApi keeps its first
 * entry as command. getVCard returns null when the element was missing, and getCommand returns
 * null when the reply had no command.
 */
package ru.bralelix.rtuclient.core.api.entity;

import androidx.annotation.Keep;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Root(name = "Root")
@Keep
public final class RtuVcardApiEntity extends RtuBaseApiEntity<RtuVcardApiEntity.Command> {
    @Keep
    @Root(strict = false)
    public static final class Command {

        /**
         * Kept as the raw text of the vcard element. Nothing here parses its contents.
         */
        @Element(name = "vcard", required = false)
        private String vCard;

        public final String getVCard() {
            return this.vCard;
        }

        public final void setVCard(String vCard) {
            this.vCard = vCard;
        }
    }

    private Command command;

    @ElementList(name = "command", inline = true, required = false)
    private List<Command> tempCommand;

    public RtuVcardApiEntity() {
        this(null, null, 3, null);
    }

    // Bits of mask mark the arguments that take their default (null).
    public RtuVcardApiEntity(Command command, List tempCommand, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : command, (mask & 2) != 0 ? null : tempCommand);
    }

    public RtuVcardApiEntity(Command command, List<Command> tempCommand) {
        this.command = command;
        this.tempCommand = tempCommand;
    }

    @Override
    public Command getCommand() {
        return this.command;
    }

    /**
     * After reading, the first command becomes command. With no command entries the list is null
     * or empty and command is set to null.
     */
    @Commit
    private void fixApi() {
        List<Command> tempCommand = this.tempCommand;
        setCommand(tempCommand != null ? CollectionsKt.firstOrNull(tempCommand) : null);
    }

    @Override
    public void setCommand(Command command) {
        this.command = command;
    }
}
