/*
 * Reads an XML reply whose root element is Root into a Command with an optional Terminals block.
 * That block holds a required count of available terminals and zero or more terminal entries. Each
 * Terminal holds its id, kind, client type, login, password, description, an optional device token
 * and a Codecs block with lists of audio and video codec names. The reader fills tempCommand, then
 * the @Commit method fixApi keeps only its first entry as command. Terminals, its list, the kind
 * and the token have unchecked getters that may return null. The other Terminal and Codecs getters
 * throw when their field is null.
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
public final class RtuUserTerminalApiEntity extends RtuBaseApiEntity<RtuUserTerminalApiEntity.Command> {
    @Keep
    @Root(strict = false)
    public static final class Command {

        /**
         * Optional: getTerminals returns null when the command has no terminals element, so check
         * it before reading the count or the list.
         */
        @Element(required = false)
        private Terminals terminals;

        public final Terminals getTerminals() {
            return this.terminals;
        }

        @Keep
        @Root(strict = false)
        public static final class Terminals {

            /**
             * Required element. A reply without available_terminals_count, or with a value that
             * does not read as an int, fails to parse.
             */
            @Element(name = "available_terminals_count")
            private int availableTerminalsCount;

            /**
             * Each terminal element directly under terminals becomes one Terminal in document
             * order. The list may be null when no terminal element is present, so getTerminalsList
             * can return null.
             */
            @ElementList(inline = true, entry = "terminal", required = false)
            private List<Terminal> terminalsList;

            /**
             * -1 is the count an instance holds before parsing or when built in code. The element
             * is required, so a Terminals that parsed successfully carries the reply's value
             * instead.
             */
            public Terminals() {
                this.availableTerminalsCount = -1;
            }

            public final List<Terminal> getTerminalsList() {
                return this.terminalsList;
            }

            public final void setTerminalsList(List<Terminal> terminalsList) {
                this.terminalsList = terminalsList;
            }

            public final int getAvailableTerminalsCount() {
                return this.availableTerminalsCount;
            }

            public final void setAvailableTerminalsCount(int availableTerminalsCount) {
                this.availableTerminalsCount = availableTerminalsCount;
            }
        }

        @Keep
        @Root(strict = false)
        public static final class Terminal {

            @Element(name = "rtu_client_type")
            public String rtuClientType;

            /**
             * A null rtuClientType, possible only on an instance not filled by the parser, goes to
             * Intrinsics.throwUninitializedPropertyAccessException instead of being returned. The other
             * checked getters here behave the same way.
             */
            public final String getRtuClientType() {
                String rtuClientType = this.rtuClientType;
                if (rtuClientType == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rtuClientType");
                    rtuClientType = null;
                }
                return rtuClientType;
            }

            @Element(name = "terminal_id")
            public String terminalId;

            public final String getTerminalId() {
                String terminalId = this.terminalId;
                if (terminalId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("terminalId");
                    terminalId = null;
                }
                return terminalId;
            }

            /**
             * The annotation makes terminal_kind required, yet its getter and setter are
             * unchecked: setTerminalKind accepts null, and an instance built in code returns null
             * here.
             */
            @Element(name = "terminal_kind")
            private String terminalKind;

            public final String getTerminalKind() {
                return this.terminalKind;
            }

            public final void setTerminalKind(String terminalKind) {
                this.terminalKind = terminalKind;
            }

            /**
             * Optional: getDeviceToken returns null when the reply has no device_token element.
             */
            @Element(name = "device_token", required = false)
            private String deviceToken;

            public final String getDeviceToken() {
                return this.deviceToken;
            }

            public final void setDeviceToken(String deviceToken) {
                this.deviceToken = deviceToken;
            }

            @Element
            public String login;

            public final String getLogin() {
                String login = this.login;
                if (login == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("login");
                    login = null;
                }
                return login;
            }

            /**
             * Required password element, read as plain text. getPassword throws while the field is
             * null.
             */
            @Element
            public String password;

            public final String getPassword() {
                String password = this.password;
                if (password == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("password");
                    password = null;
                }
                return password;
            }

            @Element(name = "terminal_description")
            public String terminalDescription;

            public final String getTerminalDescription() {
                String terminalDescription = this.terminalDescription;
                if (terminalDescription == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("terminalDescription");
                    terminalDescription = null;
                }
                return terminalDescription;
            }

            /**
             * Required codecs element: every terminal in the reply must carry one, or the read
             * fails.
             */
            @Element
            public Codecs codecs;

            public final Codecs getCodecs() {
                Codecs codecs = this.codecs;
                if (codecs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("codecs");
                    codecs = null;
                }
                return codecs;
            }

            @Keep
            @Root(strict = false)
            public static final class Codecs {

                @ElementList(entry = "codec")
                public List<String> audio;

                @ElementList(entry = "codec")
                public List<String> video;

                public final List<String> getAudio() {
                    List<String> audio = this.audio;
                    if (audio == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("audio");
                        audio = null;
                    }
                    return audio;
                }

                public final List<String> getVideo() {
                    List<String> video = this.video;
                    if (video == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("video");
                        video = null;
                    }
                    return video;
                }

                public final void setAudio(List<String> audio) {
                    Intrinsics.checkNotNullParameter(audio, "<set-?>");
                    this.audio = audio;
                }

                public final void setVideo(List<String> video) {
                    Intrinsics.checkNotNullParameter(video, "<set-?>");
                    this.video = video;
                }
            }

            /**
             * Intrinsics.checkNotNullParameter refuses null in these setters, so the checked
             * getters cannot throw after a setter has run.
             */
            public final void setCodecs(Codecs codecs) {
                Intrinsics.checkNotNullParameter(codecs, "<set-?>");
                this.codecs = codecs;
            }

            public final void setLogin(String login) {
                Intrinsics.checkNotNullParameter(login, "<set-?>");
                this.login = login;
            }

            public final void setPassword(String password) {
                Intrinsics.checkNotNullParameter(password, "<set-?>");
                this.password = password;
            }

            public final void setRtuClientType(String rtuClientType) {
                Intrinsics.checkNotNullParameter(rtuClientType, "<set-?>");
                this.rtuClientType = rtuClientType;
            }

            public final void setTerminalDescription(String terminalDescription) {
                Intrinsics.checkNotNullParameter(terminalDescription, "<set-?>");
                this.terminalDescription = terminalDescription;
            }

            public final void setTerminalId(String terminalId) {
                Intrinsics.checkNotNullParameter(terminalId, "<set-?>");
                this.terminalId = terminalId;
            }
        }

        /**
         * Accepts null, in line with the optional terminals element and the unchecked
         * getTerminals.
         */
        public final void setTerminals(Terminals terminals) {
            this.terminals = terminals;
        }
    }

    /**
     * Filled only by fixApi or setCommand, and null when the reply had no command entry.
     */
    private Command command;

    /**
     * Collects the command entries under Root. Since the list is not required, a reply without one
     * parses with this left null.
     */
    @ElementList(name = "command", inline = true, required = false)
    private List<Command> tempCommand;

    /**
     * Mask 3 nulls both arguments, giving an empty entity.
     */
    public RtuUserTerminalApiEntity() {
        this(null, null, 3, null);
    }

    // Bits of mask mark the arguments that take their default (null).
    public RtuUserTerminalApiEntity(Command command, List tempCommand, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : command, (mask & 2) != 0 ? null : tempCommand);
    }

    public RtuUserTerminalApiEntity(Command command, List<Command> tempCommand) {
        this.command = command;
        this.tempCommand = tempCommand;
    }

    @Override
    public Command getCommand() {
        return this.command;
    }

    /**
     * Called by Simple XML once reading ends. It keeps the first command and ignores the rest. A
     * null or empty tempCommand makes command null.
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
