/*
 * Writes one downloaded file to savePath/<fileId>.jpg through a buffered stream that opens on
 * first use, and counts the bytes written. close ends the stream, and discardFile also deletes the
 * partial file and returns a new download command with the same identifiers.
 */
package org.bralelix.rtu.im.messaging;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class DownloadSink {
    private final String path;
    private final long fileId;
    private final int type;
    private OutputStream output;
    private final long tag;
    private int bytesWritten;

    public DownloadSink(long tag, String savePath, long fileId, int type) {
        // For savePath "/data" and fileId 42, the path is "/data/42.jpg".
        this.path = savePath + '/' + fileId + ".jpg";
        this.fileId = fileId;
        this.type = type;
        this.output = null;
        this.tag = tag;
        this.bytesWritten = 0;

        File file = new File(path);
        File dir = file.getParentFile();
        // Parent directories are created only when the file does not exist yet.
        if (!file.exists() && dir != null) {
            dir.mkdirs();
        }
    }

    public void close() {
        try {
            if (this.output != null) {
                output.flush();
                output.close();
                this.output = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBytesWritten() {
        return bytesWritten;
    }

    public String getPath() {
        return path;
    }

    public long getTag() {
        return tag;
    }

    public void write(byte[] buffer) {
        try {
            if (this.output == null) {
                // The stream opens on the first write, so a sink that is never written leaves no
                // file; FileOutputStream replaces any content already at the path.
                this.output = new BufferedOutputStream(new FileOutputStream(path), 1024);
            }
            output.write(buffer);
            // The count grows only after write returns, so a write that throws is not counted.
            bytesWritten += buffer.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Commands.DownloadFile discardFile() {
        close();

        File file = new File(path);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Commands.DownloadFile command = new Commands.DownloadFile(fileId, type);
        command.setTag(tag);
        return command;
    }
}
