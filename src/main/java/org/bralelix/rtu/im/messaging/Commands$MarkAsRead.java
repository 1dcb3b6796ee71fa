package org.bralelix.rtu.im.messaging;

import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.core.Core;

public class Commands$MarkAsRead extends Commands$Command {
    public Commands$MarkAsRead(long eventId, Contact contact) {
        this.eventId = eventId;
        this.contact = contact;
    }

    @Override
    protected long onExecute(Core core) {
        // A zero from markAsRead means execute stores neither timestamp nor resultId, though the
        // attempt still counts.
        return core.markAsRead(eventId, contact);
    }

    @Override
    public int getCode() {
        return 104;
    }

    @Override
    public String toString() {
        return "--> MARK_AS_READ {\n" +
                "\teventId: " + eventId + "\n" +
                "\tcontact: " + contact + "\n" +
                "}";
    }

    public final long eventId;
    public final Contact contact;
}
