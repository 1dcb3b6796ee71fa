package streams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * General IO stream manipulation utilities.
 */
public abstract class StreamUtils {
    private static final int EOF = -1;
    /**
     * Platform specific path separator.
     */
    public static final char SEPARATOR_CHAR = File.separatorChar;
    /**
     * A 4096-byte buffer; each copyLarge call allocates its own.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    /**
     * Platform line separator.
     */
    public static final String LINE_SEPARATOR;

    static {
        // println writes the platform line separator, so the captured text is exactly that
        // separator.
        StringWriter sw = new StringWriter(4);
        PrintWriter pw = new PrintWriter(sw);
        pw.println();
        LINE_SEPARATOR = sw.toString();
    }


    /**
     * Unconditionally close an <code>InputStream</code>.
     * <p>
     * Equivalent to {@link InputStream#close()}, except any exceptions will be ignored.
     * This is typically used in finally blocks.
     * <p>
     * Example code:
     * <pre>
     *   byte[] data = "Hello, World".getBytes();
     *
     *   ByteArrayInputStream stream = new ByteArrayInputStream(data);
     *   try {
     *     stream.read();
     *   } finally {
     *     StreamUtils.closeQuietly(stream);
     *   }
     * </pre>
     */
    public static void closeQuietly(InputStream input) {
        // Null is accepted and ignored. Only IOException is swallowed; other exceptions still
        // propagate.
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }


    /**
     * Unconditionally close an <code>OutputStream</code>.
     * <p>
     * Equivalent to {@link OutputStream#close()}, except any exceptions will be ignored.
     * <p>
     * Example code:
     * <pre>
     *   byte[] data = "Hello, World".getBytes();
     *
     *   ByteArrayOutputStream stream = new ByteArrayOutputStream();
     *   try {
     *     stream.write(data);
     *   } finally {
     *     StreamUtils.closeQuietly(stream);
     *   }
     * </pre>
     */
    public static void closeQuietly(OutputStream output) {
        // Null is accepted and ignored. Only IOException is swallowed; other exceptions still
        // propagate.
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }


    /**
     * Copy bytes from an <code>InputStream</code> to an
     * <code>OutputStream</code>.
     * <p>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     * <p>
     * Large streams (over 2GB) will return a bytes copied value of
     * <code>-1</code> after the copy has completed since the correct
     * number of bytes cannot be returned as an int.
     * Use the <code>copyLarge(InputStream, OutputStream)</code> for large streams.
     */
    public static int copy(final InputStream input, final OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        // A count past Integer.MAX_VALUE does not fit an int. The copy still completes, so copying
        // 3 GB returns -1.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }


    /**
     * Copy bytes from a large (over 2GB) <code>InputStream</code> to an
     * <code>OutputStream</code>.
     * <p>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     * <p>
     * The buffer size is given by {@link #DEFAULT_BUFFER_SIZE}.
     */
    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        // Neither stream is closed here; the caller owns both.
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n;
        // read may fill less than the buffer, so only n bytes are written each time. A zero read
        // just loops again.
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        // Empty input returns 0.
        return count;
    }
}
