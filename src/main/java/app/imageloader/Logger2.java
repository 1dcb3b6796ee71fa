/*
 * Static logging over android.util.Log, controlled by two switches: debug, set once by init, and
 * trace, changed at run time. Trace lines show only while trace is on, and verbose lines show
 * while either switch is on. Every other level always logs, whatever the flags. The many methods
 * at one level differ only in name and in whether they take a tag; without one the tag is
 * rtuclient. init should run first so that getLogFile finds the external directory.
 */
package app.imageloader;

import android.content.Context;
import android.util.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.File;

/**
 * The app's log: every line goes to the Android log; the trace lines only while trace is on
 * (the dialer's service code turns it on and off).
 */
public final class Logger2 {
    private static final String TAG = "rtuclient";
    /**
     * Written only by init and read by verbose.
     */
    private static boolean debug;
    /**
     * Volatile because it is switched from one thread and read by logging calls on others.
     */
    private static volatile boolean trace;
    private static volatile boolean permissionsGranted;
    private static File logDir;

    private Logger2() {
    }

    public static void init(Context context, boolean isDebug) {
        debug = isDebug;
        // getExternalFilesDir gives null when shared storage is unavailable, and the internal
        // files dir is then used.
        logDir = context.getExternalFilesDir(null);
        if (logDir == null) {
            logDir = context.getFilesDir();
        }
    }

    /** The file the SIP stack writes its log to. */
    public static String getLogFile(Context context) {
        // Before init, logDir is null and the internal files dir is used; after init the path
        // follows whichever dir init chose.
        File dir = logDir != null ? logDir : context.getFilesDir();
        return new File(dir, "libre.log").getAbsolutePath();
    }

    public static void markPermissionsGranted(Context context) {
        permissionsGranted = true;
        info("permissions granted for " + context.getPackageName());
    }

    public static FirebaseCrashlytics crashlytics() {
        // Only hands out the Crashlytics instance; none of the log methods here send anything to
        // it.
        return FirebaseCrashlytics.getInstance();
    }

    public static boolean isTraceEnabled() {
        return trace;
    }

    public static void enableTrace() {
        trace = true;
    }

    public static void disableTrace() {
        trace = false;
    }

    public static void trace(String msg) {
        // Logged at verbose level under the fixed tag.
        if (trace) {
            Log.v(TAG, msg);
        }
    }

    public static void verbose(String msg) {
        verbose(TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        // Either flag turns it on, so a non-debug build still logs verbose lines while trace is
        // on.
        if (debug || trace) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debugWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void tagDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logTagged(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logEvent(String event, String msg) {
        Log.d(event, msg);
    }

    public static void logMessage(String msg) {
        Log.d(TAG, msg);
    }

    public static void p(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void tagInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void tagWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String msg, Throwable error) {
        Log.e(TAG, msg, error);
    }

    public static void error(String tag, String msg, Throwable error) {
        Log.e(tag, msg, error);
    }

    public static void tagError(String tag, String msg, Throwable error) {
        Log.e(tag, msg, error);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String msg, Throwable error) {
        Log.e(TAG, msg, error);
    }

    public static void logException(String msg, Throwable error) {
        Log.e(TAG, msg, error);
    }

    public static void j(String msg, Throwable error) {
        Log.e(TAG, msg, error);
    }
}
