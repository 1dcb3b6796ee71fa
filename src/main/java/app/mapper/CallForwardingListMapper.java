/*
 * Converts a call-forwarding API entity into a list of ForwardingRule objects, one for each entry
 * whose service is "Forward" or "VoiceMailForwarding", and skips entries with any other service.
 * mapForwardings walks the entity's forwarding list in order. For each kept entry it copies guid,
 * priority, default flag, enabled flag, condition, target number, ring timeout and source pattern
 * onto a fresh rule, logging each field under the "GetCallForwarding" tag. The nested Companion
 * maps a ForwardCondition back to the state strings that mapForwardings reads. isEmptyNumber is
 * the single test applied to both the target and the source fields.
 */
package app.mapper;

import kotlin.text.StringsKt;
import java.util.ArrayList;
import java.util.List;

import app.imageloader.CallUtils;
import app.imageloader.Logger2;
import app.model.ForwardingRule;

import ru.bralelix.rtuclient.core.api.entity.RtuCallForwardingApiEntity;

import kotlin.jvm.internal.Intrinsics;

public final class CallForwardingListMapper {
    /**
     * Shared Companion instance through which toServiceName is reached.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * The entity must be non-null or checkNotNullParameter throws. A null command or a null
     * forwarding list both give an empty mutable list. Rules come out in the server's list order
     * with no sorting, and there is no de-duplication by guid.
     */
    public final List<ForwardingRule> mapForwardings(RtuCallForwardingApiEntity entity) {
        Intrinsics.checkNotNullParameter(entity, "entity");

        ArrayList<ForwardingRule> forwardingRules = new ArrayList<>();
        Logger2.log("GetCallForwarding", "===========================================================");
        RtuCallForwardingApiEntity.Command command = entity.getCommand();
        // Null-safe chain: a missing command and a missing list both end as null and are handled
        // the same way below.
        List<RtuCallForwardingApiEntity.Command.AdditionalForwarding> forwardingList = command != null ? command.getForwardingList() : null;
        if (forwardingList != null) {
            for (RtuCallForwardingApiEntity.Command.AdditionalForwarding additionalForwarding : forwardingList) {
                String service = additionalForwarding.getService();
                Logger2.log("GetCallForwarding", "SERVICE = " + additionalForwarding.getService());
                // Only the two forward services pass this test, so an entry with service
                // "DoNotDisturb" never becomes a rule here; CallForwardingStatusMapper reads that
                // service instead.
                if (!Intrinsics.areEqual(service, "Forward") && !Intrinsics.areEqual(service, "VoiceMailForwarding")) {
                    continue;
                } else {
                    Logger2.log("GetCallForwarding", "NEW CALL FORWARDING");
                    ForwardingRule forwardingRule = new ForwardingRule();
                    Logger2.log("GetCallForwarding", "GUID = " + additionalForwarding.getGuid());
                    forwardingRule.setGuid(additionalForwarding.getGuid());
                    if (Intrinsics.areEqual(service, "Forward")) {
                        forwardingRule.setForwardType(ForwardingRule.ForwardType.CALL_FORWARDING);
                    } else if (Intrinsics.areEqual(service, "VoiceMailForwarding")) {
                        forwardingRule.setForwardType(ForwardingRule.ForwardType.VOICE_MAIL_CALL_FORWARDING);
                    }
                    Logger2.log("GetCallForwarding", "PRIORITY = " + additionalForwarding.getPriority());
                    // The server's priority number is stored unchanged as the rule's slot.
                    forwardingRule.setSlot(additionalForwarding.getPriority());
                    Logger2.log("GetCallForwarding", "IS DEFAULT = " + additionalForwarding.isDefault());
                    // The default flag is numeric on the entity (CallForwardingStatusMapper
                    // compares it to 1). It goes through CallUtils.toBoolean and is stored as the
                    // notify flag.
                    forwardingRule.setNotify(CallUtils.toBoolean(additionalForwarding.isDefault()));
                    Logger2.log("GetCallForwarding", "IS ENABLED = " + additionalForwarding.getEnabled());
                    // The entry's enabled flag is stored as alwaysForward.
                    forwardingRule.setAlwaysForward(additionalForwarding.getEnabled());
                    String state = additionalForwarding.getState();

                    ForwardingRule.ForwardCondition forwardCondition = null;
                    // Case-sensitive mapping from the server state string to a condition, so
                    // "busy" does not match "Busy". An unrecognised state leaves forwardCondition
                    // null, and then neither setCondition nor the STATE log line runs. A null
                    // state would throw NullPointerException from the string switch.
                    switch (state) {
                        case "Unconditional":
                            forwardCondition = ForwardingRule.ForwardCondition.AlWAYS;
                            break;
                        case "Busy":
                            forwardCondition = ForwardingRule.ForwardCondition.BUSY;
                            break;
                        case "NoAnswer":
                            forwardCondition = ForwardingRule.ForwardCondition.UNANSWERED;
                            break;
                        case "Unreachable":
                            forwardCondition = ForwardingRule.ForwardCondition.UNREACHABLE;
                            break;
                        default:
                        }

                    if (forwardCondition != null) {
                        Logger2.log("GetCallForwarding", "STATE = " + additionalForwarding.getState());
                        forwardingRule.setCondition(forwardCondition);
                    }
                    // The description is set only when the forward string is non-empty. A value
                    // that isEmptyNumber accepts, such as " \n ", is stored as "" instead of the
                    // raw text.
                    String forward = additionalForwarding.getForward();
                    // Starts empty and takes the source value only when isEmptyNumber rejects it.
                    String numberPattern = "";
                    if (forward.length() > 0) {
                        Logger2.log("GetCallForwarding", "FORWARD = " + forward);
                        boolean emptyForward = isEmptyNumber(forward);
                        if (emptyForward) {
                            forward = "";
                        } else if (emptyForward) {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        forwardingRule.setDescription(forward);
                    }
                    // The timeout is nullable. A non-null value is narrowed with intValue, so 20.7
                    // becomes 20, and stored as the ring count; a null timeout leaves the ring
                    // count untouched.
                    Number timeout = additionalForwarding.getTimeout();
                    if (timeout != null) {
                        int timeoutValue = timeout.intValue();
                        Logger2.log("GetCallForwarding", "TIMEOUT = " + timeoutValue);
                        forwardingRule.setRingCount(timeoutValue);
                    }
                    // Same handling as the forward field: a non-empty source becomes the number
                    // pattern, but one that isEmptyNumber accepts, such as "\n", is stored as "".
                    String source = additionalForwarding.getSource();
                    if (source.length() > 0) {
                        Logger2.log("GetCallForwarding", "SOURCE = " + source);
                        boolean emptySource = isEmptyNumber(source);
                        if (!emptySource) {
                            if (emptySource) {
                                throw new kotlin.NoWhenBranchMatchedException();
                            }
                            numberPattern = source;
                        }
                        forwardingRule.setNumberPattern(numberPattern);
                    }
                    // The schedule is read but not applied; the day mask stays empty
                    additionalForwarding.getSchedule();
                    additionalForwarding.getSchedule();
                    additionalForwarding.getSchedule();
                    additionalForwarding.getSchedule();
                    additionalForwarding.getSchedule();
                    additionalForwarding.getSchedule();
                    additionalForwarding.getSchedule();
                    additionalForwarding.getSchedule();
                    additionalForwarding.getSchedule();
                    additionalForwarding.getSchedule();
                    additionalForwarding.getSchedule();

                    int dayMask = 0x0;
                    Logger2.log("GetCallForwarding", "DAY BITMASK = " + dayMask);
                    forwardingRule.setDayMask(dayMask);
                    // The weekday set is derived from the same mask, so days and dayMask stay
                    // consistent with each other.
                    forwardingRule.setDays(ForwardingRule.weekdaysFromMask(dayMask));
                    // Each kept entry adds exactly one rule, so repeated entries in the input give
                    // repeated rules.
                    forwardingRules.add(forwardingRule);
                }
            }
        }
        return forwardingRules;
    }

    public static final class Companion {

        /**
         * Inverse of the state switch in mapForwardings: each condition returns the state string
         * that switch reads, e.g. UNANSWERED gives "NoAnswer". The default branch throws
         * NoWhenBranchMatchedException and is reached only by a constant outside these four.
         */
        public String toServiceName(ForwardingRule.ForwardCondition forwardCondition) {
            Intrinsics.checkNotNullParameter(forwardCondition, "condition");
            String serviceName;
            switch (forwardCondition) {
                case AlWAYS:
                    serviceName = "Unconditional";
                   break;
                case UNANSWERED:
                    serviceName = "NoAnswer";
                   break;
                case UNREACHABLE:
                    serviceName = "Unreachable";
                   break;
                case BUSY:
                    serviceName = "Busy";
                   break;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            return serviceName;
        }

        private Companion() {
        }

        /**
         * Takes a marker argument only to tell it apart from the private constructor; the static
         * Companion field passes null.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * This returns true only when the value from StringsKt.replace equals a lone newline. The same test
     * decides both the forward and the source handling.
     */
    private boolean isEmptyNumber(String number) {
        // Only ordinary spaces are removed, so " \n " reduces to "\n" and counts as empty. "\t\n",
        // "\n\n" and "" do not count as empty.
        return Intrinsics.areEqual(StringsKt.replace(number, " ", "", false), "\n");
    }
}
