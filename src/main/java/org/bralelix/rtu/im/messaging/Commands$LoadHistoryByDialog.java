package org.bralelix.rtu.im.messaging;

import java.util.Date;

import org.bralelix.rtu.im.core.Core;

public class Commands$LoadHistoryByDialog extends Commands$Command {
    public Commands$LoadHistoryByDialog(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    protected long onExecute(Core core) {
        return core.loadHistoryByDialogs(startDate, endDate);
    }

    @Override
    public int getCode() {
        return 111;
    }

    @Override
    public String toString() {
        return "--> LOAD_HISTORY_BY_DIALOG {\n" +
                "\tstart: " + startDate.getTime() + "\n" +
                "\tend:   " + endDate.getTime() + "\n" +
                "}";
    }

    public final Date startDate;
    public final Date endDate;
}
