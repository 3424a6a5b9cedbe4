package sg.bigo.common;

import android.os.Build;

/**
 * The device's primary ABI and whether the app's native parts run on it.
 */
public final class PlatformUtils {
    private PlatformUtils() {
    }

    public static String getPlatform() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : "";
    }

    public static boolean isSupported(String platform) {
        return platform != null && (platform.startsWith("arm") || platform.startsWith("x86"));
    }
}
