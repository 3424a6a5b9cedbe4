/*
 * Tells whether the device's primary ABI is x86 by reading the ro.product.cpu.abi system property
 * through reflection on android.os.SystemProperties.
 */
package sg.bigo.common;

import android.util.Log;

public class ArchitectureUtil {
    private static boolean DEBUG = false;

    public static boolean isX86() {
        // The "arm" default survives only if reflection fails; if the property is unset, get
        // returns "", which does not contain "x86", so the answer is false.
        if (getSystemProperty("ro.product.cpu.abi", "arm").contains("x86")) {
            return true;
        }
        return false;
    }

    private static String getSystemProperty(String key, String defaultValue) {
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            // get is static, so the receiver passed to invoke is ignored; "" is passed as get's
            // own default, replacing defaultValue whenever the call succeeds.
            defaultValue = (String) cls.getMethod("get", String.class, String.class).invoke(cls, new Object[]{key, ""});
        } catch (Exception e) {
            if (DEBUG) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("key = ");
                stringBuilder.append(key);
                stringBuilder.append(", error = ");
                stringBuilder.append(e.getMessage());
                Log.d("ArchitectureUtil", stringBuilder.toString());
            }
        }
        if (DEBUG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(key);
            stringBuilder.append(" = ");
            stringBuilder.append(defaultValue);
            Log.d("ArchitectureUtil", stringBuilder.toString());
        }
        return defaultValue;
    }
}
