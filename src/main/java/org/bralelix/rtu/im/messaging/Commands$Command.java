package org.bralelix.rtu.im.messaging;

import androidx.annotation.Keep;

import org.bralelix.rtu.im.core.Core;

abstract class Commands$Command {
    public long execute(Core core) {
        executeCount++;
        long result = onExecute(core);
        // A zero result still raises executeCount but leaves timestamp and resultId alone, so
        // hasExecuted can be true with no result recorded.
        if (result != 0) {
            timestamp = System.currentTimeMillis();
            resultId = result;
        }
        return result;
    }

    abstract int getCode();

    protected abstract long onExecute(Core core);

    public int getExecuteCount() {
        return executeCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getTag() {
        return tag;
    }

    public long getResultId() {
        return resultId;
    }

    /**
     * Only the timestamp is cleared; resultId and executeCount keep their values.
     */
    public void resetTimestamp() {
        timestamp = 0;
    }

    public boolean hasExecuted() {
        return getExecuteCount() > 0;
    }

    @Keep public Commands$Command setTag(long tag) {
        this.tag = tag;
        return this;
    }

    private int executeCount;
    private long timestamp;
    private long tag;
    private long resultId;
}
