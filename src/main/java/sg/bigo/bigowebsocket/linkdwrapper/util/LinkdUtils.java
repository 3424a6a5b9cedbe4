/*
 * Static helpers for the link: packing a status word from network type and version, checking
 * whether the screen is on, and remapping network type codes.
 */
package sg.bigo.bigowebsocket.linkdwrapper.util;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class LinkdUtils {
    private static int mode;
    private static int flags = 1;

    /**
     * Bit layout: flags in bits 0-3, mode in bits 4-7, bit 9 always set, networkType in bits 12-15, version in
     * bits 16-31. Example: flags 1, mode 0, networkType 2, version 3 gives 0x32201 = 205313.
     */
    public static int buildStatus(int networkType, int version) {
        return ((networkType << 12) & 61440) | (((((flags & 15) | 0) | ((mode << 4) & 240)) | 512) | ((version << 16) & -65536));
    }

    public static boolean isScreenOn(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // isInteractive exists only from API 20 (KITKAT_WATCH), so older devices use
            // isScreenOn.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                return pm.isScreenOn();
            }
            return pm.isInteractive();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, such as one from a null context, is printed and reported as screen off.
        return false;
    }

    public static int mapNetworkType(int networkType) {
        // Maps 1 to 1, 2 to 3, 3 to 2, and any other value to 0.
        int mapped = 0;
        if (networkType == 1) {
            mapped = 1;
        }
        if (networkType == 2) {
            return 3;
        }
        return networkType == 3 ? 2 : mapped;
    }
}
