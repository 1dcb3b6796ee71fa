package org.bralelix.rtu.im.messaging;

import org.bralelix.rtu.im.core.Core;

public class Commands$NextChunk extends Commands$Command {
    public Commands$NextChunk(long jobId, byte[] data) {
        this.jobId = jobId;
        this.data = data;
    }

    @Override
    protected long onExecute(Core core) {
        // A core status of 0 stays 0 and any other becomes -1. data must be non-null.
        return core.sendNextChunk(jobId, data, data.length) == 0 ? 0 : -1;
    }

    @Override
    int getCode() {
        return 114;
    }

    @Override
    public String toString() {
        return "--> NextChunk {\n" +
                "\tjobId: " + jobId + "\n" +
                "\tlength: " + data.length + "\n" +
                "}";
    }

    private final long jobId;
    private final byte[] data;
}
