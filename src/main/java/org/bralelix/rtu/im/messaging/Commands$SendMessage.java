package org.bralelix.rtu.im.messaging;

import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.core.Core;

public class Commands$SendMessage extends Commands$Command {
    public Commands$SendMessage(long internalId, Contact contact, String text, long eventId) {
        this.contact = contact;
        this.text = text;
        // The eventId argument is kept as preview and sent to sendMessage; internalId never
        // reaches the core and only shows in toString.
        this.preview = eventId;
        this.internalId = internalId;
    }

    @Override
    protected long onExecute(Core core) {
        return core.sendMessage(contact, text, preview);
    }

    @Override
    public int getCode() {
        return 103;
    }

    @Override public String toString() {
        return "--> SEND_MESSAGE {\n" +
                "\tinternalId: " + internalId + "\n" +
                "\tcontact:    " + contact + "\n" +
                "\ttext:       " + text + "\n" +
                "\tpreview:    " + preview + "\n" +
                "}";
    }

    public final Contact contact;
    public final String text;
    public final long preview;
    public final long internalId;
}
