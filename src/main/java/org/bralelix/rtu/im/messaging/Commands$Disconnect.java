package org.bralelix.rtu.im.messaging;

import org.bralelix.rtu.im.core.Core;

public class Commands$Disconnect extends Commands$Command {
    @Override
    protected long onExecute(Core core) {
        core.disconnect();
        // Always returns -1, so execute records a timestamp with resultId -1.
        return -1;
    }

    @Override
    public int getCode() {
        return 102;
    }

    @Override
    public String toString() {
        return "--> DISCONNECT {}";
    }
}
