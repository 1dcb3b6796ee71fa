package org.bralelix.rtu.im.messaging;

import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.core.Core;

public class Commands$RequestStatus extends Commands$Command {
    public Commands$RequestStatus(Contact contact) {
        this.contact = contact;
    }

    @Override
    protected long onExecute(Core core) {
        // The core's value is returned unchanged; only a nonzero one is stored as resultId with a
        // timestamp.
        return core.requestStatus(contact);
    }

    @Override
    public int getCode() {
        return 105;
    }

    @Override
    public String toString() {
        return "--> REQUEST_STATUS {\n" +
                "\tcontact: " + contact + "\n" +
                "}";
    }

    public final Contact contact;
}
