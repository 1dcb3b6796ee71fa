package org.bralelix.rtu.im.messaging;

import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.core.Core;

public class Commands$SendLocation extends Commands$Command {
    public Contact contact;
    public double latitude;
    public double longitude;

    @Override
    protected long onExecute(Core core) {
        return core.sendLocation(contact, latitude, longitude);
    }

    @Override
    public int getCode() {
        return 106;
    }

    @Override
    public String toString() {
        return "--> SEND_LOCATION {\n" +
                "\tcontact: " + contact + "\n" +
                "\tlat:     " + latitude + "\n" +
                "\tlong:    " + longitude + "\n" +
                "}";
    }
}
