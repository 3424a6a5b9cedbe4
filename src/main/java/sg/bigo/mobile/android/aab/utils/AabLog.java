/*
 * Routes the library's log messages to a replaceable Logger, which by default forwards to
 * android.util.Log. Every static helper passes an empty tag.
 */
package sg.bigo.mobile.android.aab.utils;

import android.util.Log;

import androidx.annotation.RestrictTo;

@RestrictTo(value = RestrictTo.Scope.LIBRARY_GROUP) public class AabLog {
    public interface Logger {
        void debug(String tag, String message);

        void error(String tag, String message, Throwable tr);

        void info(String tag, String message);
    }

    private static Logger sLogger;

    static {
        AabLog.sLogger = new Logger() {
            @Override
            public void debug(String tag, String message) {
                Log.d(tag, message);
            }

            @Override
            public void error(String tag, String message, Throwable tr) {
                Log.e(tag, message, tr);
            }

            @Override
            public void info(String tag, String message) {
                Log.i(tag, message);
            }
        };
    }

    public AabLog() {
        super();
    }

    public static void info(String message) {
        AabLog.sLogger.info("", message);
    }

    public static void setLogger(Logger extraLogger) {
        // A null argument is ignored, so sLogger is never null and the helpers need no check. Once
        // replaced, the default logger cannot be restored.
        if(extraLogger != null) {
            AabLog.sLogger = extraLogger;
        }
    }

    public static void debug(String message) {
        AabLog.sLogger.debug("", message);
    }

    public static void error(String message, Throwable error) {
        AabLog.sLogger.error("", message, error);
    }
}
