/*
 * Reads the XML reply to a terminal-creation request. Simple XML collects the <command> elements
 * under Root into tempCommand, and the @Commit hook fixApi stores the first as command. The
 * Command carries the terminal's login, password and terminal_id, an optional error code and
 * reason, and the result flag.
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
public final class RtuCreateTerminalResultApiEntity extends RtuBaseApiEntity<RtuCreateTerminalResultApiEntity.Command> {

    /**
     * Not mapped to XML, so it is filled only by fixApi, the two-argument constructor or
     * setCommand.
     */
    private Command command;
    @Nullable
    @ElementList(name = "command", inline = true, required = false)
    private List<Command> tempCommand;

    public RtuCreateTerminalResultApiEntity() {
        this(null, null);
    }

    public RtuCreateTerminalResultApiEntity(Command command, @Nullable List<Command> commandOrNull) {
        this.command = command;
        this.tempCommand = commandOrNull;
    }

    /**
     * Runs once parsing ends. A missing or empty list leaves command null, and any <command> after
     * the first is ignored.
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
         * login, password and terminal_id are required elements, so a <command> missing any of
         * them makes the whole reply fail to parse.
         */
        @Element
        public String login;
        @Element
        public String password;
        @Element(name = "terminal_id")
        public String terminalId;
        /**
         * Optional along with reason: when absent they stay null, so callers must check before
         * unboxing code.
         */
        @Nullable
        @Element(required = false)
        private Integer code;
        @Nullable
        @Element(required = false)
        private String reason;
        /**
         * Required primitive whose value comes only from the <result> element.
         */
        @Element
        private boolean result;

        public String getLogin() {
            return login;
        }

        public String getPassword() {
            return password;
        }

        public String getTerminalId() {
            return terminalId;
        }

        public Integer getCode() {
            return code;
        }

        public String getReason() {
            return reason;
        }

        public boolean getResult() {
            return result;
        }

        public void setCode(Integer code) {
            this.code = code;
        }

        public void setLogin(String login) {
            this.login = login;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setResult(boolean result) {
            this.result = result;
        }

        public void setTerminalId(String terminalId) {
            this.terminalId = terminalId;
        }
    }
}
