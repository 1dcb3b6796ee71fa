/*
 * Value object for one missed call reported by the server, holding the call id, caller number,
 * timestamp and guid. The three strings must be non-null at construction. The constructor does not
 * set count, so it reads 0. count is left out of equals, hashCode and toString, so two calls with
 * the same four fields are equal whatever their count.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * RTU server missed call
 */
public final class RtuServerMissedCall {
    private int count;
    private final String callId;
    private final String guid;
    private final String number;
    private final long timestamp;

    /**
     * Constructor
     *
     * @param callId    call ID
     * @param number    number
     * @param timestamp timestamp
     * @param guid      guid
     */
    public RtuServerMissedCall(String callId, String number, long timestamp, String guid) {
        Intrinsics.checkNotNullParameter(callId, "callId");
        Intrinsics.checkNotNullParameter(number, "number");
        Intrinsics.checkNotNullParameter(guid, "guid");
        this.callId = callId;
        this.number = number;
        this.timestamp = timestamp;
        this.guid = guid;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getCallId() {
        return this.callId;
    }

    public final String getGuid() {
        return this.guid;
    }

    public final String getNumber() {
        return this.number;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof RtuServerMissedCall))
            return false;
        // Compares callId, number, timestamp and guid in that order, returning false at the first
        // mismatch.
        if (!Intrinsics.areEqual(this.callId, ((RtuServerMissedCall) other).callId))
            return false;
        if (!Intrinsics.areEqual(this.number, ((RtuServerMissedCall) other).number))
            return false;
        if (this.timestamp != ((RtuServerMissedCall) other).timestamp)
            return false;
        if (!Intrinsics.areEqual(this.guid, ((RtuServerMissedCall) other).guid))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.callId.hashCode();
        result = 31 * result + this.number.hashCode();
        // Long.hashCode folds the 64-bit timestamp into an int as (int)(t ^ (t >>> 32)).
        result = 31 * result + Long.hashCode(timestamp);
        result = 31 * result + this.guid.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "RtuServerMissedCall(callId=" + this.callId + ", number=" + this.number +
                ", timestamp=" + this.timestamp + ", guid=" + this.guid + ")";
    }
}
