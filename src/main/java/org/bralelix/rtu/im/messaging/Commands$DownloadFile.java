package org.bralelix.rtu.im.messaging;

import org.bralelix.rtu.im.core.Core;

public class Commands$DownloadFile extends Commands$Command {
    public Commands$DownloadFile(long eventId, int size) {
        this.eventId = eventId;
        this.size = size;
    }

    @Override
    protected long onExecute(Core core) {
        // jobId is kept for getJobId; it stays 0 until execute runs.
        jobId = core.beginDownloadFile(eventId, size);
        return jobId;
    }

    @Override
    int getCode() {
        return 115;
    }

    public long getJobId() {
        return jobId;
    }

    public DownloadSink createRecord(String eventsPath) {
        // Uses the tag set through setTag; a command never tagged passes 0.
        return new DownloadSink(getTag(), eventsPath, eventId, size);
    }

    @Override
    public String toString() {
        return "--> DownloadFile {\n" +
                "\teventId: " + eventId + "\n" +
                "\tsize: " + size + "\n" +
                "}";
    }

    private long jobId;
    private final long eventId;
    private final int size;
}
