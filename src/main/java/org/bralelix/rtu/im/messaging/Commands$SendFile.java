package org.bralelix.rtu.im.messaging;

import android.util.Log;

import app.support.PhotoFile;
import org.bralelix.rtu.im.core.Contact;
import org.bralelix.rtu.im.core.Core;

public class Commands$SendFile extends Commands$Command {
    public Commands$SendFile(Contact contact, String fileName) {
        this.contact = contact;
        file = new PhotoFile(fileName);
        // Prepared at construction, so size and thumbnail are ready before execute or toString
        // read them.
        file.prepare();
    }

    @Override
    protected long onExecute(Core core) {
        Log.d("imdbg", "SendFile:internalExecute for: " + contact);
        // Description, MIME type and text are fixed literals; every file goes out as image/jpeg.
        jobId = core.beginSendFile(contact,
                file.getFullSize(),
                file.getThumbnailBytes(),
                "File description",
                "image/jpeg",
                "incoming file!");
        return jobId;
    }

    @Override
    int getCode() {
        return 113;
    }

    public long getJobId() {
        return jobId;
    }

    public byte[] getData() {
        // Thumbnail bytes, not the full file.
        return file.getThumbnailBytes();
    }

    public FileTransfer toRecord() {
        return new FileTransfer(contact, file, jobId, getTag());
    }

    @Override public String toString() {
        return "--> SendFile {\n" +
                "\ttag: " + getTag() + "\n" +
                "\tcontact: " + contact + "\n" +
                "\tsize: " + file.getFullSize() + "\n" +
                "}";
    }

    private final Contact contact;
    private final PhotoFile file;
    private long jobId;
}
