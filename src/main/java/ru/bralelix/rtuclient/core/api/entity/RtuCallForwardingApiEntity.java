/*
 * Parses a call-forwarding reply into a list of forwarding rules. As in the other reply types, the
 * command elements under Root are gathered into tempCommand, and fixApi keeps the first one as
 * command after parsing. Each rule is an AdditionalForwarding entry with its own child elements,
 * of which only the schedule and the timeout may be missing.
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
public final class RtuCallForwardingApiEntity extends RtuBaseApiEntity<RtuCallForwardingApiEntity.Command> {

    /**
     * Inline and optional: with no command element this list stays null, and so does the command.
     */
    @ElementList(inline = true, name = "command", required = false)
    private List<Command> tempCommand;

    /**
     * Has no annotation, so it is never read from or written to XML. It holds the entry that
     * fixApi picks.
     */
    private Command command;

    public RtuCallForwardingApiEntity() {
        this(null, null);
    }

    public RtuCallForwardingApiEntity(Command command, List<Command> tempCommand) {
        this.command = command;
        this.tempCommand = tempCommand;
    }

    /**
     * After parsing, the first command wins. A null or empty list yields a null command.
     */
    @Commit
    @SuppressWarnings("unused")
    private void fixApi() {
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
         * The entries sit directly inside the command element, and the list is not marked
         * optional.
         */
        @ElementList(entry = "AdditionalForwarding", inline = true)
        public List<AdditionalForwarding> forwardingList;

        @Root(strict = false)
        @Keep
        public static final class AdditionalForwarding {

            @Element
            public String guid;
            @Element
            public String service;
            @Element
            public String state;
            @Element
            private boolean enabled;

            @Element
            public String source;
            @Element
            public String forward;
            /**
             * The element is required when parsing, so the starting value of -1 shows only on
             * objects made in code.
             */
            @Element
            private int priority = -1;
            /**
             * Optional, so a missing element leaves null. Schedule is abstract and declares
             * nothing.
             */
            @Element(required = false)
            private Schedule schedule;
            /**
             * Boxed so that a missing timeout stays null instead of becoming 0.
             */
            @Element(required = false)
            private Integer timeout;
            /**
             * Read from is_default as a number, not a boolean. The -1 is kept only on objects
             * built in code.
             */
            @Element(name = "is_default")
            private int isDefault = -1;

            public abstract static class Schedule {
            }

            public String getGuid() {
                return guid;
            }

            public void setGuid(String guid) {
                this.guid = guid;
            }

            public String getService() {
                return service;
            }

            public void setService(String service) {
                this.service = service;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }

            public boolean getEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public String getSource() {
                return source;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public String getForward() {
                return forward;
            }

            public void setForward(String forward) {
                this.forward = forward;
            }

            public int getPriority() {
                return priority;
            }

            public void setPriority(int priority) {
                this.priority = priority;
            }

            // Расписание разбирается из XML, но наружу не отдаётся
            public Schedule getSchedule() {
                return null;
            }

            /**
             * The argument is discarded, so only the parser can set the schedule field.
             */
            public void setSchedule(Schedule schedule) {
            }

            /**
             * Returns the raw number from is_default, and callers compare it themselves rather
             * than getting a boolean.
             */
            public int isDefault() {
                return isDefault;
            }

            public void setDefault(int isDefault) {
                this.isDefault = isDefault;
            }

            public Integer getTimeout() {
                return timeout;
            }

            public void setTimeout(Integer timeout) {
                this.timeout = timeout;
            }
        }

        public List<AdditionalForwarding> getForwardingList() {
            return forwardingList;
        }

        public void setForwardingList(List<AdditionalForwarding> forwardingList) {
            this.forwardingList = forwardingList;
        }
    }
}
