/*
 * Reports the connectivity of the active network, read through ConnectivityManager from
 * SdkConfig.context, and turns it into a coarse label. It also resolves the current process name
 * once and caches it, and derives a device id. getNetworkType checks wifi first, then compares the
 * mobile subtype against fixed 2G and 3G lists, and calls any other connected network 4g. A failed
 * lookup of the active network yields null, which the checks here treat as not connected, or as
 * subtype -1.
 */
package sg.bigo.pay.sdk.base.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class NetworkUtils {

    public static boolean isNetworkConnected() {
        final NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static boolean isWifiConnected() {
        final NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && (ConnectivityManager.TYPE_WIFI == networkInfo.getType() && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Relies on the mobile subtype, so it is false on wifi or with no network, where
     * getNetworkSubtype gives -1.
     */
    public static boolean is3GNetwork() {
        final int subType = getNetworkSubtype();
        return subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                || subType == TelephonyManager.NETWORK_TYPE_EVDO_A || subType == TelephonyManager.NETWORK_TYPE_EVDO_B || subType == TelephonyManager.NETWORK_TYPE_TD_SCDMA
                || subType == TelephonyManager.NETWORK_TYPE_HSPA || subType == TelephonyManager.NETWORK_TYPE_HSUPA || subType == TelephonyManager.NETWORK_TYPE_HSPAP
                || subType == TelephonyManager.NETWORK_TYPE_EHRPD;
    }

    public static boolean is2GNetwork() {
        final int subType = getNetworkSubtype();
        return subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GSM || subType == TelephonyManager.NETWORK_TYPE_EDGE
                || subType == TelephonyManager.NETWORK_TYPE_GPRS;
    }

    /**
     * Order matters: a connected network that is not wifi and has no listed 2G or 3G subtype, such
     * as ethernet, falls through to 4g, and fight is returned only when nothing is connected or
     * connecting.
     */
    public static String getNetworkType() {
        if (isWifiConnected()) {
            return "wifi";
        } else if (is2GNetwork()) {
            return "2g";
        } else if (is3GNetwork()) {
            return "3g";
        } else if (isNetworkConnected()) {
            return "4g";
        } else {
            return "fight";
        }
    }

    public static int getNetworkSubtype() {
        final NetworkInfo networkInfo = getActiveNetworkInfo();
        // -1 matches none of the TelephonyManager network type constants, so is2GNetwork and
        // is3GNetwork both return false for it.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? networkInfo.getSubtype() : -1;
    }
    
    /**
     * Volatile, so the double-checked read in getProcessName sees a name published by another
     * thread.
     */
    private static volatile String cachedProcessName;

    /**
     * Get current process name.
     * @return process name
     */
    @CheckResult
    @Nullable
    public static String getProcessName() {
        // A null or empty cache counts as unset, so when both lookups fail the next call tries
        // again instead of keeping the failure.
        if (TextUtils.isEmpty(cachedProcessName)) {
            synchronized (NetworkUtils.class) {
                if (TextUtils.isEmpty(cachedProcessName)) {
                    final int pid = Process.myPid();

                    // first try to read from proc file
                    String processName = readProcessCmdline(pid);

                    if (TextUtils.isEmpty(processName)) {
                        // if reading from proc file failed, fall back to ActivityManager
                        processName = getProcessNameByPid(pid);
                    }

                    cachedProcessName = processName;
                }
            }
        }
        return cachedProcessName;
    }

    @Nullable
    public static NetworkInfo getActiveNetworkInfo() {
        // Any exception, such as a null context or a denied permission, is logged and turned into
        // null.
        try {
            final ConnectivityManager connMgr = (ConnectivityManager) SdkConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connMgr.getActiveNetworkInfo();
        } catch (Exception e) {
            Log.w("NetworkUtils", "get active network info failed", e);
            return null;
        }
    }

    public static String getDeviceId(final Context context) {
        final ContentResolver cr = context.getContentResolver();
        final String androidID = Settings.System.getString(cr, Settings.Secure.ANDROID_ID);
        // Falls back to the build id when the setting is null or empty.
        if (TextUtils.isEmpty(androidID)) {
            return Build.ID;
        } else {
            return androidID;
        }
    }

    private static void closeQuietly(final Closeable closable) {
        if (closable != null) {
            try {
                // A failing close is swallowed, since the callers only release resources here and
                // have no result to report.
                closable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Get process name by running process's PID
     * @return process name, may be null
     */
    @Nullable
    private static String getProcessNameByPid(final int pid) {
        final ActivityManager am = (ActivityManager) SdkConfig.context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = null;
        try {
            // Any Throwable from the system call leaves the list null, so the method returns null.
            processInfoList = am.getRunningAppProcesses();
        } catch (Throwable ignored) {
        }

        if (processInfoList != null) {
            for (final ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                // The first entry with a matching pid wins; if none matches, the result is null.
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    /**
     * Reading /proc file to get cmdline of specific process.
     * @param pid pid of a process
     * @return process cmdline, may be null
     */
    @Nullable
    private static String readProcessCmdline(final int pid) {
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/" + pid + "/cmdline");
            br = new BufferedReader(fr);
            // cmdline ends in NUL, and trim removes every character up to space, NUL included, so
            // app:remote followed by NUL becomes app:remote. An empty file makes readLine return
            // null, and the resulting NullPointerException is caught below and yields null.
            return br.readLine().trim();
        } catch (Exception e) {
            return null;
        } finally {
            // Closing the BufferedReader also closes the FileReader; the second close is harmless,
            // and any IOException from it is ignored.
            closeQuietly(br);
            closeQuietly(fr);
        }
    }
}
