/*
 * Reads an XML reply whose root element is Root into a Command that wraps one User. The User has
 * an id, a p_served_user value and a list of services, each with a command string and an optional
 * number. The reader fills tempCommand, then the @Commit method fixApi promotes its first entry to
 * command, which getCommand returns. Getters for required values throw when their field is null,
 * so they are meant for parsed instances or for ones filled through the setters, which reject
 * null.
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
import kotlin.jvm.internal.Intrinsics;

@Root(name = "Root")
@Keep
public final class RtuUserInfoApiEntity extends RtuBaseApiEntity<RtuUserInfoApiEntity.Command> {
    @Keep
    @Root(strict = false)
    public static final class Command {

        /**
         * Required User element: a command without it makes the read fail.
         */
        @Element(name = "User")
        public User user;

        /**
         * A null user can only occur on an instance that was not filled by the parser. It goes to
         * Intrinsics.throwUninitializedPropertyAccessException instead of being returned.
         */
        public final User getUser() {
            User user = this.user;
            if (user == null) {
                Intrinsics.throwUninitializedPropertyAccessException("user");
                user = null;
            }
            return user;
        }

        @Keep
        @Root(strict = false)
        public static final class User {

            /**
             * Not inline, so the entries come inside a wrapper element named after the field,
             * services. The wrapper is required.
             */
            @ElementList
            public List<Service> services;

            public final String getId() {
                String id = this.id;
                if (id == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("id");
                    id = null;
                }
                return id;
            }

            public final String getPServedUser() {
                String pServedUser = this.pServedUser;
                if (pServedUser == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pServedUser");
                    pServedUser = null;
                }
                return pServedUser;
            }

            public final List<Service> getServices() {
                List<Service> services = this.services;
                if (services == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("services");
                    services = null;
                }
                return services;
            }

            /**
             * Intrinsics.checkNotNullParameter refuses null, which keeps these fields non-null
             * once set.
             */
            public final void setId(String id) {
                Intrinsics.checkNotNullParameter(id, "<set-?>");
                this.id = id;
            }

            public final void setPServedUser(String pServedUser) {
                Intrinsics.checkNotNullParameter(pServedUser, "<set-?>");
                this.pServedUser = pServedUser;
            }

            public final void setServices(List<Service> services) {
                Intrinsics.checkNotNullParameter(services, "<set-?>");
                this.services = services;
            }

            @Element
            public String id;

            /**
             * The field pServedUser is read from the p_served_user element.
             */
            @Element(name = "p_served_user")
            public String pServedUser;

            @Keep
            @Root(strict = false)
            public static final class Service {

                @Element(required = false)
                private String number;

                @Element
                public String command;

                public final String getCommand() {
                    String command = this.command;
                    if (command == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("command");
                        command = null;
                    }
                    return command;
                }

                public final String getNumber() {
                    return this.number;
                }

                public final void setCommand(String command) {
                    Intrinsics.checkNotNullParameter(command, "<set-?>");
                    this.command = command;
                }

                public final void setNumber(String number) {
                    this.number = number;
                }
            }
        }

        /**
         * Rejects null like the other setters, so getUser cannot throw once this has run.
         */
        public final void setUser(User user) {
            Intrinsics.checkNotNullParameter(user, "<set-?>");
            this.user = user;
        }
    }

    /**
     * Filled by fixApi from the parsed list, or by setCommand. It has no XML mapping of its own.
     */
    private Command command;

    /**
     * Every command entry directly under Root lands here. When there are none, this stays null
     * because the list is not required.
     */
    @ElementList(name = "command", inline = true, required = false)
    private List<Command> tempCommand;

    /**
     * Mask 3 drops both arguments, so a new entity holds no command until parsing or setCommand
     * supplies one.
     */
    public RtuUserInfoApiEntity() {
        this(null, null, 3, null);
    }

    // Bits of mask mark the arguments that take their default (null).
    public RtuUserInfoApiEntity(Command command, List tempCommand, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : command, (mask & 2) != 0 ? null : tempCommand);
    }

    public RtuUserInfoApiEntity(Command command, List<Command> tempCommand) {
        this.command = command;
        this.tempCommand = tempCommand;
    }

    @Override
    public Command getCommand() {
        return this.command;
    }

    /**
     * Runs after reading finishes and takes the first parsed command, or null when the list is
     * null or empty. Any later command entries are discarded.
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
