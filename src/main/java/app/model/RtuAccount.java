/*
 * Represents an RTU user: its id, the served-user identity, the list of RtuService entries granted
 * to it and the server configuration. The query methods scan the service list in order.
 * findService matches by number, while getVoiceMailBoxNumber and the has-methods match by
 * ServiceCommand, so each call takes time proportional to the list length. equals and hashCode
 * compare the list and the config by value.
 */
package app.model;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.model.RtuService.ServiceCommand;
import kotlin.jvm.internal.Intrinsics;

public final class RtuAccount {
    private final String id;
    private final String pServedUser;
    /**
     * Raw list that is expected to hold RtuService elements; the casts in the lookups throw
     * ClassCastException for anything else. It is stored as passed, so it is shared with the
     * caller.
     */
    private final List services;
    private ServerConfig systemInfo;

    public RtuAccount(String id, String pServedUser, List services, ServerConfig systemInfo) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(pServedUser, "pServedUser");
        Intrinsics.checkNotNullParameter(services, "services");
        Intrinsics.checkNotNullParameter(systemInfo, "systemInfo");
        this.id = id;
        this.pServedUser = pServedUser;
        this.services = services;
        this.systemInfo = systemInfo;
    }

    /**
     * Returns the first service whose number equals the argument, or null if none matches. With
     * duplicate numbers the earlier entry wins, and an empty argument matches services whose
     * number is "".
     */
    public final RtuService findService(String number) {
        Object next;
        Intrinsics.checkNotNullParameter(number, "number");
        Iterator it = this.services.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (Intrinsics.areEqual(((RtuService) next).getNumber(), number)) {
                break;
            }
        }
        return (RtuService) next;
    }

    public final String getId() {
        return this.id;
    }

    public final String getPServedUser() {
        return this.pServedUser;
    }

    public final ServerConfig getSystemInfo() {
        return this.systemInfo;
    }

    public final String getVoiceMailBoxNumber() {
        RtuService rtuService;
        Iterator<RtuService> it = this.services.iterator();
        while (true) {
            if (!it.hasNext()) {
                rtuService = null;
                break;
            }
            rtuService = it.next();
            if (rtuService.getCommand() == ServiceCommand.VOICE_MAIL_BOX_ACCESS) {
                break;
            }
        }
        // Example: with a VOICE_MAIL_BOX_ACCESS service numbered "5000" this returns "5000". With
        // no such service it returns "", the same as a service whose number is null. Only the
        // first such service counts.
        String number = rtuService != null ? rtuService.getNumber() : null;
        return number == null ? "" : number;
    }

    public final boolean hasCallForward() {
        List<RtuService> list = this.services;
        // A List is always a Collection, so this is an emptiness check: an empty list returns
        // false without iterating.
        if (!(list instanceof Collection) || !list.isEmpty()) {
            for (RtuService rtuService : list) {
                if (rtuService.getCommand() == ServiceCommand.CALL_FORWARD) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RtuAccount)) {
            return false;
        }
        RtuAccount rtuAccount = (RtuAccount) other;
        if (!Intrinsics.areEqual(this.id, rtuAccount.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pServedUser, rtuAccount.pServedUser)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.services, rtuAccount.services)) {
            return false;
        }
        return Intrinsics.areEqual(this.systemInfo, rtuAccount.systemInfo);
    }

    public final boolean hasDoNotDisturb() {
        List<RtuService> list = this.services;
        if (!(list instanceof Collection) || !list.isEmpty()) {
            for (RtuService rtuService : list) {
                if (rtuService.getCommand() == ServiceCommand.DO_NOT_DISTURB) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasInstantMessaging() {
        List<RtuService> list = this.services;
        if (!(list instanceof Collection) || !list.isEmpty()) {
            for (RtuService rtuService : list) {
                if (rtuService.getCommand() == ServiceCommand.INSTANT_MESSAGING) {
                    return true;
                }
            }
        }
        return false;
    }

    public int hashCode() {
        // Combines id, pServedUser, the list hash and the systemInfo hash with multiplier 31. The
        // list hash depends on element order, so the same services in another order give a
        // different hash.
        return (((((this.id.hashCode() * 31) + this.pServedUser.hashCode()) * 31) + this.services.hashCode()) * 31) + this.systemInfo.hashCode();
    }

    public final boolean hasVoiceMailForwarding() {
        List<RtuService> list = this.services;
        if (!(list instanceof Collection) || !list.isEmpty()) {
            for (RtuService rtuService : list) {
                if (rtuService.getCommand() == ServiceCommand.VOICE_MAIL_FORWARDING) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True exactly when getVoiceMailBoxNumber finds a service, even if that service's number is
     * empty.
     */
    public final boolean hasVoiceMailBoxAccess() {
        List<RtuService> list = this.services;
        if (!(list instanceof Collection) || !list.isEmpty()) {
            for (RtuService rtuService : list) {
                if (rtuService.getCommand() == ServiceCommand.VOICE_MAIL_BOX_ACCESS) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "RtuAccount(id=" + this.id + ", pServedUser=" + this.pServedUser + ", services=" + this.services + ", systemInfo=" + this.systemInfo + ')';
    }
}
