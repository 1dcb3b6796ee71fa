package org.bralelix.rtu.im.messaging;

import org.bralelix.rtu.im.core.Core;

public class Commands$DeleteEvent extends Commands$Command {
    public final long eventId;

    public Commands$DeleteEvent(long eventId) {
        this.eventId = eventId;
    }

    @Override
    protected long onExecute(Core core) {
        // The core's value passes through unchanged; zero leaves the base timestamp and resultId
        // unset.
        return core.deleteEvent(eventId);
    }

    @Override
    public int getCode() {
        return 108;
    }

    @Override
    public String toString() {
        return "--> DELETE_EVENT {\n" +
                "\teventId: " + eventId + "\n" +
                "}";
    }
}
