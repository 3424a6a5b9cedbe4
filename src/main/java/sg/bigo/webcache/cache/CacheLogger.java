/*
 * Static logging helpers that tag every message with TAG and format it with Locale.US. Each level
 * method reads the debug flag from the WebCacher instance on every call. In debug mode the message
 * goes to Android's Log; otherwise it goes to app.log.Logger.
 */
package sg.bigo.webcache.cache;

import android.util.Log;

import java.util.Locale;

import app.log.Logger;
import sg.bigo.webcache.WebCacher;

public class CacheLogger {
    /**
     * Public and not final, so changing it alters the tag of every later message.
     */
    public static String TAG = "WebCache";

    public static void warn(String msg, Object... args) {
        if (WebCacher.Companion.getInstance().isDebug()) {
            Log.w(TAG, formatMessage(msg, args));
        } else {
            Logger.warn(TAG, formatMessage(msg, args));
        }
    }

    public static void info(String msg, Object... args) {
        if (WebCacher.Companion.getInstance().isDebug()) {
            Log.i(TAG, formatMessage(msg, args));
        } else {
            Logger.info(TAG, formatMessage(msg, args));
        }
    }

    public static void error(String msg, Object... args) {
        if (WebCacher.Companion.getInstance().isDebug()) {
            Log.e(TAG, formatMessage(msg, args));
        } else {
            Logger.error(TAG, formatMessage(msg, args));
        }
    }

    public static void debug(String msg, Object... args) {
        if (WebCacher.Companion.getInstance().isDebug()) {
            Log.d(TAG, formatMessage(msg, args));
        } else {
            Logger.debug(TAG, formatMessage(msg, args));
        }
    }

    /**
     * Formatting with Locale.US keeps digits and separators independent of the device locale. If
     * args is null or String.format throws, for example on a message containing a stray "%" such
     * as "100%", the raw message is returned unchanged.
     */
    private static String formatMessage(String msg, Object... args) {
        if (args != null) {
            try {
                return String.format(Locale.US, msg, args);
            } catch (Exception e) {
                // do nothing
            }
        }
        return msg;
    }
}
