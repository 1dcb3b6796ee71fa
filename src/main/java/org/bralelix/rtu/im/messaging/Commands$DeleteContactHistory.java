package org.bralelix.rtu.im.messaging;

import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.core.Core;

public class Commands$DeleteContactHistory extends Commands$Command {
    public final Contact contact;

    public Commands$DeleteContactHistory(Contact contact) {
        this.contact = contact;
    }

    @Override
    protected long onExecute(Core core) {
        // The core's value is returned as is; a zero means execute records no timestamp or
        // resultId.
        return core.deleteContactHistory(contact);
    }

    @Override
    public int getCode() {
        return 109;
    }

    @Override
    public String toString() {
        return "--> DELETE_CONTACT_HISTORY {\n" +
                "\tcontact: " + contact + "\n" +
                "}";
    }
}
