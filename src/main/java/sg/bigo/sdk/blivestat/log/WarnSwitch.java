/*
 * Holds a warn-only flag, separate from LogSwitch, that stays false until setEnabled(true) and
 * gates warn calls to LogRouter.
 */
package sg.bigo.sdk.blivestat.log;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class WarnSwitch {
    private static boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            LogRouter.warn(tag, msg);
        }
    }
}
