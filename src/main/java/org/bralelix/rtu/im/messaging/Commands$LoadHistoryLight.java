package org.bralelix.rtu.im.messaging;

import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.core.Core;

public class Commands$LoadHistoryLight extends Commands$Command {
    public Commands$LoadHistoryLight(Contact contact) {
        this.contact = contact;
    }

    @Override
    protected long onExecute(Core core) {
        // Only the contact's state is reset here, and the fixed -1 result always makes execute
        // record a timestamp.
        core.resetContactState(contact);
        return -1;
    }

    @Override
    int getCode() {
        return 112;
    }

    public Contact getContact() {
        return contact;
    }

    @Override
    public String toString() {
        return "--> LOAD_HISTORY_LIGHT {\n" +
                "\tcontact: " + contact + "\n" +
                "}";
    }

    private final Contact contact;
}
