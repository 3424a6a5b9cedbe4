/*
 * Gates SDK logging behind one static flag that is off by default, so while it is off, debug, warn
 * and error stop messages before LogRouter. debug and warn always use the tag BLiveStatisSDK,
 * while error takes the caller's tag.
 */
package sg.bigo.sdk.blivestat.log;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class LogSwitch {
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(String msg) {
        if (enabled) {
            LogRouter.debug("BLiveStatisSDK", msg);
        }
    }

    public static void warn(String msg) {
        if (enabled) {
            LogRouter.warn("BLiveStatisSDK", msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            LogRouter.error(tag, msg);
        }
    }
}
