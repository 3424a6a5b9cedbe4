/*
 * Forwards tagged log calls to one process-wide Logger set through setDelegate, and drops every
 * call while no delegate is set. Each method reads the field into a local once, so a delegate
 * cleared between the null check and the call cannot cause a null dereference.
 */
package sg.bigo.sdk.blivestat.log;

import sg.bigo.sdk.blivestat.ad.StatConfig;

public class LogRouter {
    private static Logger delegate;

    public static void debug(String tag, String msg) {
        Logger logger = delegate;
        if (logger != null) {
            logger.debug(tag, msg);
        }
    }

    static void warn(String tag, String msg) {
        Logger logger = delegate;
        if (logger != null) {
            logger.warn(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Logger logger = delegate;
        if (logger != null) {
            logger.info(tag, msg);
        }
    }

    public static void setDelegate(Logger logger) {
        delegate = logger;
    }

    public static void error(String tag, String msg) {
        Logger logger = delegate;
        // The error level is also dropped unless StatConfig reports debug mode, which the other
        // three levels do not check.
        if (logger != null && StatConfig.isDebugMode()) {
            logger.error(tag, msg);
        }
    }
}
