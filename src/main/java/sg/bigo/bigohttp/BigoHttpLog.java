/*
 * Forwards log calls at four levels to one static EventReporter set through
 * ConfigBuilder.setLogger(); until one is set, or after null is set, every call is dropped.
 */
package sg.bigo.bigohttp;

import android.util.Log;

import sg.bigo.bigohttp.callbacks.EventReporter;

public class BigoHttpLog {

    private static EventReporter logger = null;

    public static void debug(String TAG, String msg) {
        if (logger != null) {
            logger.logDebug(TAG, msg);
        }
    }

    public static void error(String TAG, String msg) {
        if (logger != null) {
            logger.logError(TAG, msg);
        }
    }

    public static void errorWithThrowable(String TAG, String msg, Throwable t) {
        if (logger != null) {
            logger.logError(TAG, formatMessage(msg, t));
        }
    }

    public static void info(String TAG, String msg) {
        if (logger != null) {
            logger.logInfo(TAG, msg);
        }
    }

    public static void warn(String TAG, String msg) {
        if (logger != null) {
            logger.logWarn(TAG, msg);
        }
    }

    public static void warnWithThrowable(String TAG, String msg, Throwable t) {
        if (logger != null) {
            logger.logWarn(TAG, formatMessage(msg, t));
        }
    }

    /**
     * Called by ConfigBuilder.setLogger(); passing null silences all logging.
     */
    static void setLogger(EventReporter reporter) {
        logger = reporter;
    }

    /**
     * Appends the throwable's stack trace on a new line; Log.getStackTraceString returns an empty
     * string for a null throwable.
     */
    private static String formatMessage(String message, Throwable throwable) {
        return message + "\n" + Log.getStackTraceString(throwable);
    }

}
