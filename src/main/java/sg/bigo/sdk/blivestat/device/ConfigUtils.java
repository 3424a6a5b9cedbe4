/*
 * Exposes the A/B flag map from AbConfigManager as a fresh mutable copy, gated by a one-time
 * initialization check.
 */
package sg.bigo.sdk.blivestat.device;

import java.util.HashMap;
import java.util.Map;

import sg.bigo.config.AbConfigManager;

public class ConfigUtils {
    private static boolean initialized;
    private static boolean initChecked;

    /**
     * Double-checked under the class lock so the flags are settled once; the try only sets the
     * flag, so every call returns true.
     */
    public static boolean ensureInitialized() {
        if (!initChecked) {
            synchronized (ConfigUtils.class) {
                if (!initChecked) {
                    try {
                        initialized = true;
                    } catch (Throwable ignored) {
                    }
                    initChecked = true;
                }
            }
        }
        return initialized;
    }

    /**
     * Never returns null: a missing flag map yields an empty HashMap, and callers may change the
     * copy without touching the manager's map.
     */
    public static Map<String, String> getConfigMap() {
        Map<String, String> result = null;
        if (ensureInitialized()) {
            Map<String, String> abFlags = AbConfigManager.getInstance().getAbFlags();
            if (abFlags != null) {
                result = new HashMap<>(abFlags);
            }
        }
        if (result == null) {
            result = new HashMap<>();
        }
        return result;
    }
}
