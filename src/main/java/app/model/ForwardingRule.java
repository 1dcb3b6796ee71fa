/*
 * Holds one call-forwarding rule: which numbers it matches, on which weekdays and between which
 * times it applies, under which call condition, and what kind of forwarding it does. Weekdays are
 * kept twice, as a bit mask and as an EnumSet of Weekday. The full constructor derives the set
 * from the mask, but the setters change each one alone, so callers must keep them in step. Start
 * and end times are normalized when set and again when read. describeDays and describeWithTime
 * turn the days and the time window into display text from Android string resources, and the
 * nested enums map integer codes to conditions and forward types.
 */
package app.model;

import android.content.Context;
import android.text.TextUtils;

import app.callforward.StringIds;

import java.io.Serializable;
import java.util.Collection;
import java.util.EnumSet;
import java.util.UUID;

public class ForwardingRule implements Serializable {

    private String guid;
    private String numberPattern;
    private String description;
    private String startTime;
    private String endTime;
    /**
     * Sum of Weekday masks, from Monday 1 to Sunday 64; 127 means every day.
     */
    private int dayMask;
    private EnumSet days = EnumSet.noneOf(Weekday.class);
    /** The rule is switched on (the list's switch; the server's enabled). */
    private boolean alwaysForward = false;
    /** The weekday restriction is on (the editor's days switch; the server's days_enabled). */
    private boolean enabled = false;
    private boolean timeRestricted = false;
    private boolean exclusive = false;
    private ForwardType forwardType;
    /**
     * The constructor stores its slot argument plus 100, while setSlot stores its value unchanged.
     */
    private int slot;
    private ForwardCondition condition;

    /**
     * Set only by the constructor, and only when the condition is UNANSWERED; otherwise it stays
     * 0.
     */
    private int ringCount;
    private boolean notify = false;

    public ForwardingRule() {
    }

    /**
     * Mask 5 = 1 + 4 gives MONDAY and WEDNESDAY. A mask of 0 gives an empty set, and bits above 64
     * are ignored.
     */
    public static EnumSet weekdaysFromMask(int dayMask) {
        EnumSet w = EnumSet.noneOf(Weekday.class);
        for (Weekday d : Weekday.values()) {
            if ((d.getMask() & dayMask) != 0) {
                w.add(d);
            }
        }
        return w;
    }

    public static ForwardingRule createDefault(ForwardCondition defaultForwardingCondition,
                                               int slot, int ringCount, ForwardType forwardType) {
        // 127 = 1+2+4+8+16+32+64, so every weekday is set, and ".*" matches every number. The rule
        // starts switched on, without a weekday restriction and without a time limit. The
        // constructor adds 100 to slot.
        return new ForwardingRule(".*", "", "00:00", "23:59",
                127, true, false, false, defaultForwardingCondition,
                slot, ringCount, forwardType, UUID.randomUUID().toString(), false, false);
    }

    // Formats "H:M" as "H:MM"; returns "" when there is no ':'
    public static String normalizeTime(String rawDate) {
        // A null or empty input yields "".
        if (TextUtils.isEmpty(rawDate)) {
            return "";
        }

        if (!rawDate.contains(":")) {
            return "";
        }

        // Both parts must be integers, or parseInt throws NumberFormatException. Only the first
        // two parts are read, so "10:15:00" gives "10:15". The hour loses any leading zero and a
        // one-digit minute gains one: "09:5" gives "9:05".
        String[] timeparts = rawDate.split("[:]");
        int hour = Integer.parseInt(timeparts[0]);
        int minute = Integer.parseInt(timeparts[1]);

        return hour + ":" + (minute / 10 == 0 ? "0" + minute : String.valueOf(minute));
    }

    /**
     * A rule without the weekday restriction always reads as every day, whatever its day set
     * holds.
     */
    public String describeDays(Context context) {

        if (!isEnabled()) {
            return context.getString(StringIds.everyDay);
        }

        String result = "";

        // A full set reads as the every-day label instead of seven separate day labels.
        if (getDays().containsAll(Weekday.allDays())) {
            result = context.getString(StringIds.everyDay);
        } else {
            // Labels are appended in Monday-to-Sunday order, and an empty set gives "".
            if (getDays().contains(Weekday.MONDAY)) {
                result += context.getString(StringIds.dayMonday);
            }
            if (getDays().contains(Weekday.TUESDAY)) {
                result += context.getString(StringIds.dayTuesday);
            }
            if (getDays().contains(Weekday.WEDNESDAY)) {
                result += context.getString(StringIds.dayWednesday);
            }
            if (getDays().contains(Weekday.THURSDAY)) {
                result += context.getString(StringIds.dayThursday);
            }
            if (getDays().contains(Weekday.FRIDAY)) {
                result += context.getString(StringIds.dayFriday);
            }
            if (getDays().contains(Weekday.SATURDAY)) {
                result += context.getString(StringIds.daySaturday);
            }
            if (getDays().contains(Weekday.SUNDAY)) {
                result += context.getString(StringIds.daySunday);
            }
        }

        // Drops a trailing ", " from the joined labels, if they end with one.
        if (result.endsWith(", ")) {
            result = result.substring(0, result.length() - 2);
        }

        return result;
    }

    public String describeWithTime(Context context) {
        String desc = describeDays(context);
        // Appends the normalized window after the days, e.g. "; 8:00 – 17:30" for a start of
        // "08:00" and an end of "17:30".
        if (isTimeRestricted()) desc += String.format("; %s – %s", getStartTime(), getEndTime());
        return desc;
    }

    /**
     * Returns the live set; changing it does not update dayMask.
     */
    public EnumSet getDays() {
        return days;
    }

    public int getDayMask() {
        return dayMask;
    }

    public ForwardCondition getCondition() {
        return condition;
    }

    public String getNumberPattern() {
        return numberPattern;
    }

    public String getDisplayNumber(Context context) {
        // ".*" matches every number
        if (".*".equals(numberPattern)) {
            return context.getResources().getString(StringIds.allNumbers);
        } else {
            return numberPattern;
        }

    }

    /**
     * Normalizing again on read returns an already normalized value such as "9:05" unchanged.
     */
    public String getStartTime() {
        return normalizeTime(startTime);
    }

    public String getGuid() {
        return guid;
    }

    public int getSlot() {
        return slot;
    }

    public String getDescription() {
        return description;
    }

    public String getEndTime() {
        return normalizeTime(endTime);
    }

    public ForwardType getForwardType() {
        return forwardType;
    }

    public int getRingCount() {
        return ringCount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isNotify() {
        return notify;
    }

    public boolean isAlwaysForward() {
        return alwaysForward;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public boolean isTimeRestricted() {
        return timeRestricted;
    }

    public void setDays(EnumSet days) {
        this.days = days;
    }

    public void setDayMask(int dayMask) {
        this.dayMask = dayMask;
    }

    public void setCondition(ForwardCondition condition) {
        this.condition = condition;
    }

    public void setNumberPattern(String numberPattern) {
        this.numberPattern = numberPattern;
    }

    public void setStartTime(String startTime) {
        this.startTime = normalizeTime(startTime);
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setAlwaysForward(boolean alwaysForward) {
        this.alwaysForward = alwaysForward;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public void setTimeRestricted(boolean timeRestricted) {
        this.timeRestricted = timeRestricted;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTime(String endTime) {
        this.endTime = normalizeTime(endTime);
    }

    public void setForwardType(ForwardType forwardType) {
        this.forwardType = forwardType;
    }

    public void setRingCount(int ringCount) {
        this.ringCount = ringCount;
    }

    public ForwardingRule(String numberPattern, String description, String startTime, String endTime,
                          int dayMask, boolean alwaysForward, boolean enabled, boolean timeRestricted,
                          ForwardCondition condition, int slot, int ringCount, ForwardType forwardType,
                          String guid, boolean exclusive, boolean notify) {
        setNotify(false);
        setNumberPattern(numberPattern);
        setDescription(description);
        setStartTime(startTime);
        setEndTime(endTime);
        setDayMask(dayMask);
        // The set is derived from the same mask, so both forms agree once construction is done.
        setDays(weekdaysFromMask(dayMask));
        setAlwaysForward(alwaysForward);
        setEnabled(enabled);
        setTimeRestricted(timeRestricted);
        setExclusive(exclusive);
        // Slot 1 is kept as 101.
        setSlot(slot + 100);
        // The condition must be set before the ring-count check below, which reads it.
        setCondition(condition);
        setForwardType(forwardType);
        setGuid(guid);
        setNotify(notify);
        // ring count is only kept for forwarding on no answer
        if (getCondition() == ForwardCondition.UNANSWERED) {
            setRingCount(ringCount);
        }
    }


    public enum ForwardCondition {
        AlWAYS(0), UNANSWERED(1), UNREACHABLE(2), BUSY(3);

        private int code;

        ForwardCondition(int code) {
            this.code = code;
        }

        /**
         * Unknown codes fall back to AlWAYS.
         */
        public static ForwardCondition fromCode(int code) {
            switch (code) {
                case 0:
                    return AlWAYS;
                case 1:
                    return UNANSWERED;
                case 2:
                    return UNREACHABLE;
                case 3:
                    return BUSY;
                default:
                    return AlWAYS;
            }
        }

        public int getCode() {
            return code;
        }

        public String getLabel(Context context) {
            // Switches on the numeric code, and any other code gets the always label.
            switch (code) {
                case 0:
                    return context.getString(StringIds.conditionAlways);
                case 1:
                    return context.getString(StringIds.conditionUnanswered);
                case 2:
                    return context.getString(StringIds.conditionUnreachable);
                case 3:
                    return context.getString(StringIds.conditionBusy);
                default:
                    return context.getString(StringIds.conditionAlways);
            }
        }
    }

    public enum Weekday {
        /**
         * Each day is a distinct power of two, so days combine by OR into dayMask; see
         * weekdaysFromMask.
         */
        MONDAY(1),     //1
        TUESDAY(2),    //2
        WEDNESDAY(4),  //4
        THURSDAY(8),   //8
        FRIDAY(16),    //16
        SATURDAY(32),  //32
        SUNDAY(64);    //64

        Weekday(int mask) {
            this.bitmask = mask;
        }

        public static Collection allDays() {
            return EnumSet.allOf(Weekday.class);
        }

        private int bitmask;

        public int getMask() {
            return bitmask;
        }

    }


    /**
     * ForwardType
     */
    public enum ForwardType {
        DND(0),
        CALL_FORWARDING(1),
        VOICE_MAIL_CALL_FORWARDING(2);

        ForwardType(int code) {
            this.code = code;
        }

        private int code;

        /**
         * Unknown codes fall back to CALL_FORWARDING, not DND.
         */
        public static ForwardType fromCode(int code) {
            switch (code) {
                case 0:
                    return DND;
                case 1:
                    return CALL_FORWARDING;
                case 2:
                    return VOICE_MAIL_CALL_FORWARDING;
                default:
                    return CALL_FORWARDING;
            }
        }

        public int getCode() {
            return code;
        }
    }
}
