/*
 * Reads an XML reply whose root element is Root into a Command listing voice mail entries. Each
 * entry has date, folder, guid and sender strings and an integer duration. The reader gathers
 * command entries into tempCommand, then the @Commit method fixApi stores the first of them as
 * command for getCommand. The voice mail list is optional and may be null. The four string getters
 * of VoiceMail throw when their field is null.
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
public final class RtuVoiceMailMessagesApiEntity extends RtuBaseApiEntity<RtuVoiceMailMessagesApiEntity.Command> {
    @Keep
    @Root(strict = false)
    public static final class Command {

        /**
         * Each VoiceMail element directly under the command becomes one entry in document order.
         * With none present the list may be null, so getVoiceMailsList can return null.
         */
        @ElementList(entry = "VoiceMail", inline = true, required = false)
        private List<VoiceMail> voiceMailsList;

        public final List<VoiceMail> getVoiceMailsList() {
            return this.voiceMailsList;
        }

        public final void setVoiceMailsList(List<VoiceMail> voiceMailsList) {
            this.voiceMailsList = voiceMailsList;
        }

        @Keep
        @Root(strict = false)
        public static final class VoiceMail {

            /**
             * Held as the text from the reply. No date parsing or format check happens here.
             */
            @Element
            public String date;

            /**
             * A null date, possible only on an instance not filled by the parser, goes to
             * Intrinsics.throwUninitializedPropertyAccessException instead of being returned. folder, guid
             * and sender follow the same rule.
             */
            public final String getDate() {
                String date = this.date;
                if (date == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("date");
                    date = null;
                }
                return date;
            }

            @Element
            public String folder;

            public final String getFolder() {
                String folder = this.folder;
                if (folder == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("folder");
                    folder = null;
                }
                return folder;
            }

            @Element
            public String guid;

            public final String getGuid() {
                String guid = this.guid;
                if (guid == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("guid");
                    guid = null;
                }
                return guid;
            }

            @Element
            public String sender;

            public final String getSender() {
                String sender = this.sender;
                if (sender == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sender");
                    sender = null;
                }
                return sender;
            }

            /**
             * Required element, so a parsed entry carries the reply's duration, and a value that
             * is not an int fails the read. The initial -1 remains only on an instance built in
             * code.
             */
            @Element
            private int duration = -1;

            public final int getDuration() {
                return this.duration;
            }

            /**
             * Intrinsics.checkNotNullParameter refuses null, so the checked fields stay
             * non-null once set. duration takes any int.
             */
            public final void setDate(String date) {
                Intrinsics.checkNotNullParameter(date, "<set-?>");
                this.date = date;
            }

            public final void setDuration(int duration) {
                this.duration = duration;
            }

            public final void setFolder(String folder) {
                Intrinsics.checkNotNullParameter(folder, "<set-?>");
                this.folder = folder;
            }

            public final void setGuid(String guid) {
                Intrinsics.checkNotNullParameter(guid, "<set-?>");
                this.guid = guid;
            }

            public final void setSender(String sender) {
                Intrinsics.checkNotNullParameter(sender, "<set-?>");
                this.sender = sender;
            }
        }
    }

    /**
     * Set by fixApi after parsing or by setCommand. It has no XML mapping and is null when no
     * command entry was read.
     */
    private Command command;

    /**
     * Gathers the command entries directly under Root. Because the list is not required, a reply
     * without one leaves this null.
     */
    @ElementList(name = "command", inline = true, required = false)
    private List<Command> tempCommand;

    /**
     * Mask 3 drops both arguments, so the new entity has neither command nor tempCommand.
     */
    public RtuVoiceMailMessagesApiEntity() {
        this(null, null, 3, null);
    }

    // Bits of mask mark the arguments that take their default (null).
    public RtuVoiceMailMessagesApiEntity(Command command, List tempCommand, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : command, (mask & 2) != 0 ? null : tempCommand);
    }

    public RtuVoiceMailMessagesApiEntity(Command command, List<Command> tempCommand) {
        this.command = command;
        this.tempCommand = tempCommand;
    }

    @Override
    public Command getCommand() {
        return this.command;
    }

    /**
     * Runs after Simple XML has filled the fields. It keeps the first command, or null when the
     * list is null or empty. Any further command entries are ignored.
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
