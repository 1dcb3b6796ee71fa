package org.bralelix.rtu.im.messaging;

import java.util.Date;

import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.core.Core;

public class Commands$LoadHistoryByContact extends Commands$Command {
    public Commands$LoadHistoryByContact(Contact contact, Date startDate, Date endDate) {
        this.contact = contact;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    protected long onExecute(Core core) {
        // The core's value is returned unchanged, so a zero leaves no timestamp or resultId.
        return core.loadHistory(contact, startDate, endDate);
    }

    @Override
    public int getCode() {
        return 110;
    }

    @Override
    public String toString() {
        // Both dates must be non-null here, or getTime throws NullPointerException.
        return "--> LOAD_HISTORY_BY_CONTACT {\n" +
                "\tcontact: " + contact + "\n" +
                "\tstart:   " + startDate.getTime() + "\n" +
                "\tend:     " + endDate.getTime() + "\n" +
                "}";
    }

    public final Contact contact;
    public final Date startDate;
    public final Date endDate;
}
