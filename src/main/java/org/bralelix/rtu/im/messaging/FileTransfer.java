/*
 * Wraps one outgoing file as a sequence of chunk commands read from the photo file's stream. The
 * constructor opens the stream right away. Each readNextChunk call then copies up to one buffer's
 * worth of bytes into a new NextChunk tagged with this transfer's id and tag, and adds the count
 * to bytesSent. close releases both the stream and the photo file. toSendFile instead builds a
 * SendFile command for the file path and closes the transfer, so no further chunks follow it.
 */
package org.bralelix.rtu.im.messaging;

import app.support.PhotoFile;
import org.bralelix.rtu.im.core.Contact;

import java.io.IOException;
import java.io.InputStream;

/**
 * Outgoing file transfer context
 */
class FileTransfer {

    private final long transferId;
    private final PhotoFile source;
    /**
     * Read buffer reused on every call, so a chunk never holds more than 102400 bytes.
     */
    private final byte[] buffer;
    private final Contact contact;
    private final long tag;
    private InputStream stream;
    /**
     * Running total of bytes handed out in chunks, which callers can compare with getTotalSize to
     * gauge progress.
     */
    private int bytesSent;


    public FileTransfer(Contact contact, PhotoFile source, long transferId, long tag) {

        this.source = source;
        this.transferId = transferId;
        this.buffer = new byte[102400];
        // The stream is open from construction on, so each instance must end with close or
        // toSendFile.
        this.stream = source.openFullStream();
        bytesSent = 0;
        this.tag = tag;
        this.contact = contact;
    }

    /**
     * Close file transfer
     */
    public void close() {
        if (stream != null) {
            try {
                stream.close();
                // Nulling the stream makes every later readNextChunk return null; if close throws,
                // the field keeps its value.
                stream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // release photo file
        source.release();
    }

    /**
     * Return total file size
     */
    public int getTotalSize() {
        return source.getFullSize();
    }

    /**
     * Return bytes sent
     */
    public int getBytesSent() {
        return bytesSent;
    }

    /**
     * Return transfer tag
     */
    public long getTag() {
        return tag;
    }

    /**
     * Return transfer id
     */
    public long getTransferId() {
        return transferId;
    }

    /**
     * Return next chunk
     */
    public Commands.NextChunk readNextChunk() {
        if (stream == null)
            return null;

        try {
            // read may return fewer bytes than the buffer holds; -1 means end of stream and falls
            // through to return null.
            int actualSize = stream.read(buffer);
            if (actualSize != -1) {

                // The copy is sized to the bytes actually read, so stale bytes from an earlier,
                // longer read never leak into a short final chunk.
                final byte[] sendBuffer = new byte[actualSize];
                for (int i = 0; i < actualSize; i++)
                    sendBuffer[i] = buffer[i];

                bytesSent += actualSize;

                // create chunk command
                final Commands.NextChunk chunk = new Commands.NextChunk(transferId, sendBuffer);
                chunk.setTag(this.getTag());

                return chunk;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Commands.SendFile toSendFile() {
        final Commands.SendFile sendFile = new Commands.SendFile(contact, source.getFilePath());
        sendFile.setTag(tag);
        // Closing here ends chunked reading once the transfer is turned into a plain send-file
        // request.
        this.close();
        return sendFile;

    }
}
