/*
 * Routes log messages either to android.util.Log at debug level or to a LogSink installed with
 * setSink. The sink and verbose flag are static and shared by all callers; logVerbose uses the
 * sink only when verbose is also true.
 */
package app.support;

import android.util.Log;

public abstract class Logger2 {
    public interface LogSink {
        void writeVerbose(final String tag, final String msg);

        void writeDebug(final String tag, final String msg);
    }

    private static LogSink sink;
    private static boolean verbose;


    public static void logVerbose(String tag, String msg) {
        if (sink == null || !verbose) {
            Log.d(tag, msg);
        } else {
            sink.writeDebug(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (sink == null) {
            Log.d(tag, msg);
        } else {
            sink.writeVerbose(tag, msg);
        }
    }

    public static void setSink(LogSink sinkx, boolean verbosex) {
        sink = sinkx;
        verbose = verbosex;
    }
}
