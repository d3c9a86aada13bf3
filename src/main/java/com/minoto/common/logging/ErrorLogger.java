/*
 * Every public method here ends in write with an Android log priority: the debug, log and
 * logMessage names log at DEBUG, info at INFO, a throwable passed to log at WARN, and the error,
 * logError and report names at ERROR. A null tag falls back to the shared tag, and a throwable's
 * stack trace is added after the message. buildErrorMessage and getErrorMessage only build text
 * and log nothing.
 */
package com.minoto.common.logging;

import android.util.Log;

/**
 * The app's log: messages and errors go to the Android log under a tag. The several names the
 * callers use for the same call all end in {@link #write}.
 */
public class ErrorLogger {

    /**
     * Used whenever the tag is null, which is the case for every overload that takes no tag.
     */
    private static final String TAG = "Minoto";

    protected ErrorLogger() {
    }

    /**
     * A null message becomes empty; with a throwable and no message only the stack trace is
     * logged, otherwise the message comes first and the trace follows on a new line.
     */
    static void write(int priority, String tag, String message, Throwable t) {
        String text = message == null ? "" : message;
        if (t != null) {
            text = text.isEmpty() ? Log.getStackTraceString(t) : text + "\n" + Log.getStackTraceString(t);
        }
        Log.println(priority, tag == null ? TAG : tag, text);
    }

    public static String buildErrorMessage(String prefix, Throwable t) {
        // Prefers the throwable's message, then its toString when it has no message, then "Unknown
        // error." for a null throwable; so ("Save: ", null) gives "Save: Unknown error.", and a
        // null prefix leaves the message as it is.
        String message = t == null ? "Unknown error." : t.getMessage() != null ? t.getMessage() : t.toString();
        return prefix == null ? message : prefix + message;
    }

    public static String getErrorMessage(String prefix, Throwable t) {
        return buildErrorMessage(prefix, t);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message, null);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, tag, message, null);
    }

    public static void logInfo(String tag, String message) {
        info(tag, message);
    }

    public static void log(String message) {
        write(Log.DEBUG, null, message, null);
    }

    public static void log(Throwable t) {
        write(Log.WARN, null, null, t);
    }

    /**
     * A Throwable value logs at WARN with its trace; any other value, null included, is logged at
     * DEBUG through String.valueOf, so null prints "null".
     */
    public static void log(String tag, Object value) {
        if (value instanceof Throwable) {
            write(Log.WARN, tag, null, (Throwable) value);
        } else {
            write(Log.DEBUG, tag, String.valueOf(value), null);
        }
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void logMessage(String tag, String message) {
        debug(tag, message);
    }

    public static void logTagged(String tag, String message) {
        debug(tag, message);
    }

    public static void error(String message) {
        write(Log.ERROR, null, message, null);
    }

    public static void error(Throwable t) {
        write(Log.ERROR, null, null, t);
    }

    public static void error(String tag, Throwable t) {
        write(Log.ERROR, tag, null, t);
    }

    public static void error(String tag, String message, Throwable t) {
        write(Log.ERROR, tag, message, t);
    }

    public static void logError(String message) {
        error(message);
    }

    public static void logError(Throwable t) {
        error(t);
    }

    public static void logError(String tag, Throwable t) {
        error(tag, t);
    }

    /**
     * Unlike the other logError forms, this takes a plain message and logs it at ERROR with no
     * stack trace.
     */
    public static void logError(String tag, String message) {
        write(Log.ERROR, tag, message, null);
    }

    public static void logTaggedError(String tag, Throwable t) {
        error(tag, t);
    }

    public static void logWithTag(String tag, Throwable t) {
        error(tag, t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void report(Throwable t) {
        error(t);
    }

    public static void reportException(Throwable t) {
        error(t);
    }
}
