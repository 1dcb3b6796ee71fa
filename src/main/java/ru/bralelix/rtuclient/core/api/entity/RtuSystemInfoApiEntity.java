/*
 * Reads an XML reply whose root element is Root into one Command holding the IMServer text,
 * optional awake and selector server addresses, a list of active SIP listener strings and a list
 * of component/version pairs. The reader fills the inline list tempCommand. When reading is done,
 * the @Commit method fixApi copies that list's first entry into command, which getCommand then
 * returns. Getters for required values on Command and VersionInfo throw when their field is null.
 * The two address getters return null freely.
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

/**
 * The reply's root element must be named Root. Keep stops code shrinking from removing or renaming
 * this class, whose fields the reader sets by reflection.
 */
@Root(name = "Root")
@Keep
public final class RtuSystemInfoApiEntity extends RtuBaseApiEntity<RtuSystemInfoApiEntity.Command> {
    @Keep
    @Root(strict = false)
    public static final class Command {

        /**
         * inline means each ActiveSIPListenersInfo element sits directly under the command element
         * with no wrapper, and each becomes one string in document order.
         */
        @ElementList(entry = "ActiveSIPListenersInfo", inline = true)
        public List<String> activeSIPListenersInfo;

        /**
         * Returns the parsed IMServer text. A null field, as on an instance built in code and
         * never filled, goes to Intrinsics.throwUninitializedPropertyAccessException instead of being
         * returned.
         */
        public final String getIMServer() {
            String iMServer = this.iMServer;
            if (iMServer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iMServer");
                iMServer = null;
            }
            return iMServer;
        }

        public final List<VersionInfo> getVersionsInfoList() {
            List<VersionInfo> versionsInfoList = this.versionsInfoList;
            if (versionsInfoList == null) {
                Intrinsics.throwUninitializedPropertyAccessException("versionsInfoList");
                versionsInfoList = null;
            }
            return versionsInfoList;
        }

        public final List<String> getActiveSIPListenersInfo() {
            List<String> activeSIPListenersInfo = this.activeSIPListenersInfo;
            if (activeSIPListenersInfo == null) {
                Intrinsics.throwUninitializedPropertyAccessException("activeSIPListenersInfo");
                activeSIPListenersInfo = null;
            }
            return activeSIPListenersInfo;
        }

        /**
         * Unchecked getter: AwakeServerAddress is optional, so null here means the reply had no
         * such element.
         */
        public final String getAwakeServerAddress() {
            return this.awakeServerAddress;
        }

        public final String getSelectorServerAddress() {
            return this.selectorServerAddress;
        }

        /**
         * Intrinsics.checkNotNullParameter refuses null, so a value set through a setter is
         * never null.
         */
        public final void setActiveSIPListenersInfo(List<String> activeSIPListenersInfo) {
            Intrinsics.checkNotNullParameter(activeSIPListenersInfo, "<set-?>");
            this.activeSIPListenersInfo = activeSIPListenersInfo;
        }

        public final void setAwakeServerAddress(String awakeServerAddress) {
            this.awakeServerAddress = awakeServerAddress;
        }

        public final void setIMServer(String iMServer) {
            Intrinsics.checkNotNullParameter(iMServer, "<set-?>");
            this.iMServer = iMServer;
        }

        public final void setSelectorServerAddress(String selectorServerAddress) {
            this.selectorServerAddress = selectorServerAddress;
        }

        public final void setVersionsInfoList(List<VersionInfo> versionsInfoList) {
            Intrinsics.checkNotNullParameter(versionsInfoList, "<set-?>");
            this.versionsInfoList = versionsInfoList;
        }

        /**
         * Required element: a command without IMServer makes the read fail instead of leaving this
         * field null.
         */
        @Element(name = "IMServer")
        public String iMServer;

        @Element(name = "AwakeServerAddress", required = false)
        private String awakeServerAddress;

        @ElementList(entry = "VersionInfo", inline = true)
        public List<VersionInfo> versionsInfoList;

        /**
         * Read from the SelectorServer element, not from one named after the field.
         */
        @Element(name = "SelectorServer", required = false)
        private String selectorServerAddress;

        @Keep
        @Root(strict = false)
        public static final class VersionInfo {

            @Element
            public String component;

            @Element
            public String version;

            public final String getVersion() {
                String version = this.version;
                if (version == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("version");
                    version = null;
                }
                return version;
            }

            public final String getComponent() {
                String component = this.component;
                if (component == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("component");
                    component = null;
                }
                return component;
            }

            public final void setComponent(String component) {
                Intrinsics.checkNotNullParameter(component, "<set-?>");
                this.component = component;
            }

            public final void setVersion(String version) {
                Intrinsics.checkNotNullParameter(version, "<set-?>");
                this.version = version;
            }
        }
    }

    /**
     * Not mapped to XML. Only fixApi or setCommand sets it, and it is null when the reply had no
     * command entries.
     */
    private Command command;

    /**
     * Gathers every command entry the reader finds. With required = false, a reply without any
     * leaves this null instead of failing.
     */
    @ElementList(name = "command", inline = true, required = false)
    private List<Command> tempCommand;

    /**
     * Mask 3 has bits 1 and 2 set, so both arguments are dropped and the entity starts with
     * command and tempCommand null.
     */
    public RtuSystemInfoApiEntity() {
        this(null, null, 3, null);
    }

    // Bits of mask mark the arguments that take their default (null).
    public RtuSystemInfoApiEntity(Command command, List tempCommand, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : command, (mask & 2) != 0 ? null : tempCommand);
    }

    public RtuSystemInfoApiEntity(Command command, List<Command> tempCommand) {
        this.command = command;
        this.tempCommand = tempCommand;
    }

    @Override
    public Command getCommand() {
        return this.command;
    }

    /**
     * Simple XML calls this after it has filled every field. Only the first command is kept: with
     * two command entries, command becomes the first and the second is ignored. A null or empty
     * list gives command null, so callers of getCommand must handle null.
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
