/*
 * Decodes the reply that maps a number to an IM login. Simple XML gathers the <command> elements
 * under Root into tempCommand, and after parsing fixApi promotes the first to command unless
 * errors were reported. The Command holds one optional im_login value.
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
public final class RtuImLoginForNumberApiEntity extends RtuBaseApiEntity<RtuImLoginForNumberApiEntity.Command> {

    private Command command;
    @Nullable
    @ElementList(name = "command", inline = true, required = false)
    private List<Command> tempCommand;

    public RtuImLoginForNumberApiEntity() {
        this(null, null);
    }

    public RtuImLoginForNumberApiEntity(Command command, @Nullable List<Command> commandOrNull) {
        this.command = command;
        this.tempCommand = commandOrNull;
    }

    @Commit
    private void fixApi() {
        // getErrors comes from RtuBaseApiEntity. When it is non-null the list is ignored and
        // command keeps its constructor value, which is null for parsed objects.
        if (getErrors() != null) return;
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
         * Optional, so getImLogin returns null when the element is missing.
         */
        @Element(name = "im_login", required = false)
        public String imLogin;

        public String getImLogin() {
            return imLogin;
        }

        public void setImLogin(String imLogin) {
            this.imLogin = imLogin;
        }
    }

}
