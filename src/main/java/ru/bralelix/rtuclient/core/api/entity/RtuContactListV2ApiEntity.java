/*
 * Parses a contact-list reply into one command that holds groups, each group with its attributes
 * and its own contacts, plus a last_time value. The command elements under Root go into
 * tempCommand, and fixApi keeps the first one as command once parsing finishes. Error entries come
 * from the base class. Groups and contacts are both optional lists, so a reply with none of them
 * leaves them null rather than empty.
 */
package ru.bralelix.rtuclient.core.api.entity;

import androidx.annotation.Keep;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Root(name = "Root")
@Keep
public final class RtuContactListV2ApiEntity extends RtuBaseApiEntity<RtuContactListV2ApiEntity.Command> {

    /**
     * Inline and optional: command elements appear straight under Root and may be absent.
     */
    @ElementList(inline = true, name = "command", required = false)
    private List<Command> tempCommand;

    /**
     * Not annotated, so only fixApi or the constructor fills it.
     */
    private Command command;

    public RtuContactListV2ApiEntity() {
        this(null, null);
    }

    public RtuContactListV2ApiEntity(Command command, List<Command> tempCommand) {
        this.command = command;
        this.tempCommand = tempCommand;
    }

    /**
     * A null or empty list gives a null command, and any command elements after the first are
     * dropped.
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
         * Group elements sit directly inside command. When there are none, the getter returns
         * null.
         */
        @ElementList(entry = "group", inline = true, required = false)
        private List<Group> groupsList;

        /**
         * Required when parsing, so -1 is seen only on objects made in code.
         */
        @Element(name = "last_time")
        private long lastTime = -1;

        @Root(strict = false)
        @Keep
        public static final class Group {

            @Root(strict = false)
            @Keep
            public static final class Contact {
                /**
                 * Contact data come from attributes of each contact element, not from child
                 * elements. Each attribute is required by default, so a contact missing one fails
                 * to parse.
                 */
                @Attribute
                public String guid;
                @Attribute
                public String name;
                @Attribute
                public String number;
                @Attribute
                public String email;
                /**
                 * Read from rc_change_time. The -1 remains only on contacts built in code.
                 */
                @Attribute(name = "rc_change_time")
                private long rcChangeTime = -1;

                public String getGuid() {
                    return guid;
                }

                public void setGuid(String guid) {
                    this.guid = guid;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getNumber() {
                    return number;
                }

                public void setNumber(String number) {
                    this.number = number;
                }

                public String getEmail() {
                    return email;
                }

                public void setEmail(String email) {
                    this.email = email;
                }

                public long getRcChangeTime() {
                    return rcChangeTime;
                }

                public void setRcChangeTime(long rcChangeTime) {
                    this.rcChangeTime = rcChangeTime;
                }
            }

            /**
             * Group attributes, like contact attributes, are required by default.
             */
            @Attribute
            public String guid;
            @Attribute
            public String name;
            @Attribute
            public String type;

            /**
             * Contacts are nested directly in their group element, and a group with none gets a
             * null list.
             */
            @ElementList(entry = "contact", inline = true, required = false)
            private List<Contact> contactsList;

            public String getGuid() {
                return guid;
            }

            public void setGuid(String guid) {
                this.guid = guid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public List<Contact> getContactsList() {
                return contactsList;
            }

            public void setContactsList(List<Contact> contactsList) {
                this.contactsList = contactsList;
            }
        }

        public List<Group> getGroupsList() {
            return groupsList;
        }

        public void setGroupsList(List<Group> groupsList) {
            this.groupsList = groupsList;
        }

        public long getLastTime() {
            return lastTime;
        }

        public void setLastTime(long lastTime) {
            this.lastTime = lastTime;
        }
    }
}
