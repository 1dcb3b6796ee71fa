/*
 * Converts a missed-calls API entity into RtuServerMissedCall objects, one per entry in server
 * order. Each date string is turned into epoch milliseconds. A null command or a null list gives
 * an empty list.
 */
package app.mapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.imageloader.Logger2;
import app.model.RtuServerMissedCall;

import ru.bralelix.rtuclient.core.api.entity.RtuServerMissedCallsApiEntity;

import kotlin.jvm.internal.Intrinsics;

public final class MissedCallsMapper {
    /**
     * Reads the fixed pattern with Locale.US in the JVM default time zone, because no zone is set.
     * A parse exception is logged and replaced by the current time, and so is a null parse result.
     * A malformed date therefore never aborts the mapping but shows up as "now".
     */
    private final long parseDate(String dateString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date date = simpleDateFormat.parse(dateString);
            if (date == null) {
                date = new Date();
            }
            return date.getTime();
        } catch (Exception e) {
            Logger2.logException("Date parsing failed", e);
            return new Date().getTime();
        }
    }

    public final List<RtuServerMissedCall> map(RtuServerMissedCallsApiEntity entity) {
        Intrinsics.checkNotNullParameter(entity, "entity");
        ArrayList<RtuServerMissedCall> missedCallList = new ArrayList<>();
        RtuServerMissedCallsApiEntity.Command command = entity.getCommand();
        if (command != null) {
            List<RtuServerMissedCallsApiEntity.Command.MissedCall> missedCalls = command.getMissedCalls();
            if (missedCalls != null) {
                for (RtuServerMissedCallsApiEntity.Command.MissedCall missedCall : missedCalls) {
                    missedCallList.add(new RtuServerMissedCall(missedCall.getCallId(), missedCall.getNumber(), parseDate(missedCall.getDate()), missedCall.getGuid()));
                }
            }
        }
        return missedCallList;
    }
}
