package sg.bigo.common;

import android.os.Build;

/**
 * Which vendor ROM the device runs, read from Build and from build.prop.
 */
public final class RomUtils {
    private RomUtils() {
    }

    private static String miuiVersion() {
        return BuildProperties.getInstance().get("ro.miui.ui.version.name", "");
    }

    private static boolean displayContains(String text) {
        return Build.DISPLAY != null && Build.DISPLAY.contains(text);
    }

    public static boolean isFlyme() {
        return displayContains("Flyme");
    }

    public static boolean isFlyme4() {
        return displayContains("Flyme OS 4");
    }

    public static boolean isMeizu() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMiuiV6() {
        return "V6".equals(miuiVersion());
    }

    public static boolean isMiuiV9() {
        return "V9".equals(miuiVersion());
    }

    public static boolean isMiui() {
        return !miuiVersion().isEmpty();
    }

    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
