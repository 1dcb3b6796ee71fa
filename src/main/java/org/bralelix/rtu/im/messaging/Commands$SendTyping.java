package org.bralelix.rtu.im.messaging;

import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.core.Core;

public class Commands$SendTyping extends Commands$Command {
    public Commands$SendTyping(Contact contact) {
        this.contact = contact;
    }

    @Override
    protected long onExecute(Core core) {
        // The core's value is the result; zero leaves the base timestamp and resultId unset.
        return core.sendTyping(contact);
    }

    @Override
    public int getCode() {
        return 107;
    }

    @Override
    public String toString() {
        return "--> SEND_TYPING {\n" +
                "\tcontact: " + contact + "\n" +
                "}";
    }

    public final Contact contact;
}
