/*
 * Holds a process-wide debug switch that counts only once KyivManager has stored the application
 * context.
 */
package sg.bigo.kyiv;

public class DebugMode {

    static boolean enabled;

    public static void enable() {
        enabled = true;
    }

    static boolean isDebuggable() {
        if (KyivManager.appContext == null) return false;
        if (enabled) return true;
        return false;
    }
}
