/*
 * Thin wrappers over android.util.Log, each method tied to one level: debug and log write at
 * debug, verbose and trace at verbose, info at info, and e and error at error.
 */
package app.login.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The SDK's log, written through {@link android.util.Log}; calls without a tag use {@link #tag}.
 */
public final class Logger {
    /**
     * Public and mutable, so changing it moves every later call without a tag to the new tag.
     */
    public static String tag = "MiGameSDK";

    private Logger() {
    }

    public static void debug(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void trace(String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Gives the whole printed trace, with its causes, as one string to put into a log line.
     */
    public static String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
