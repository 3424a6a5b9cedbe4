/*
 * Static helpers for device and app attributes: a hashed stored device id, cached version name and
 * code, a network operator string refreshed after 10 seconds, locale, CPU ABIs, time conversion,
 * and small string and URL helpers.
 */
package sg.bigo.sdk.blivestat.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SystemInfo {
    private static String networkOperator;
    private static long networkOperatorTime = 0;
    private static boolean versionCodeLoaded = false;
    private static int versionCode;
    private static String versionName;

    /**
     * Returns the MD5 hex of the stored deviceId value joined with the package name; a missing or
     * empty value is returned unhashed.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences("deviceId", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("deviceId", null);
        if (!TextUtils.isEmpty(deviceId)) {
            deviceId = Md5Utils.md5Text(deviceId + context.getPackageName());
        }
        return deviceId;
    }

    /**
     * The name is cached only once a non-null value is read; a failed lookup returns "unknown"
     * uncached, so later calls retry.
     */
    public static String getVersionName(Context context) {
        if (versionName != null) {
            return versionName;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = info.versionName;
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknown";
    }

    public static String getNetworkOperator(Context context) {
        // Refetches when nothing is cached or the cached value is at least 10000 ms old. Only a
        // NullPointerException is caught, and a null operator is returned as an empty string.
        if (networkOperator == null || (System.currentTimeMillis() - networkOperatorTime) >= 10 * 1000) {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                networkOperator = tm.getNetworkOperator();
                networkOperatorTime = System.currentTimeMillis();
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            }
        }
        if (networkOperator == null) {
            return "";
        }
        return networkOperator;
    }

    public static int getMobileCountryCode(Context context) {
        if (context == null) {
            return 0;
        }
        String mccStr = getNetworkOperator(context);
        if (mccStr == null || mccStr.length() < 3) {
            return 0;
        }
        // Keeps the first three characters, so "46000" gives "460" and then 460; shorter or
        // non-numeric input yields 0.
        mccStr = new StringBuilder().append(mccStr, 0, 3).toString();

        try {
            return Integer.parseInt(mccStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long getCurrentTimeSeconds() {
        // Integer division truncates, so 1999 ms becomes 1 second.
        return millisToSeconds(getCurrentTimeMillis());
    }

    public static long millisToSeconds(long time) {
        return time / 1000L;
    }

    public static Locale getLocale(Context context) {
        Locale tempLocale;
        if (context == null) {
            return Locale.US;
        }
        Resources resource = context.getResources();
        if (resource == null) {
            return Locale.US;
        }

        Configuration configuration = resource.getConfiguration();
        tempLocale = configuration.locale;

        return tempLocale == null ? Locale.US : tempLocale;
    }

    public static int getVersionCode(Context context) {
        // The code is cached only after a successful lookup; on failure the previous value (0 if
        // never set) is returned and the next call retries.
        if (!versionCodeLoaded) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                versionCode = packageInfo.versionCode;
                versionCodeLoaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return versionCode;
        }
        return versionCode;
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Overrides the looked-up code and marks it loaded, so getVersionCode stops querying the
     * package manager.
     */
    public static void setVersionCode(int versionCode) {
        SystemInfo.versionCode = versionCode;
        SystemInfo.versionCodeLoaded = true;
    }

    /**
     * The HashSet removes duplicates, so the result is a bracketed, comma-separated list in no
     * defined order.
     */
    public static String getCpuAbis() {
        Set<String> uniqueAbis = new HashSet<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            uniqueAbis.add(Build.CPU_ABI); // Preferred CPU ABI
            uniqueAbis.add(Build.CPU_ABI2); // Alternate CPU ABI
        } else {
            for (String abi : Build.SUPPORTED_ABIS) {
                uniqueAbis.add(abi);
            }
        }
        return uniqueAbis.toString();
    }

    /**
     * Any colon counts as IPv6, and a null or empty string returns false.
     */
    public static boolean isNotIpv6(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        return !ip.contains(":");
    }

    /**
     * The result starts one character past where the last separator begins, so "a/b/c" with "/"
     * gives "c". If the separator is absent or ends the text, as in "a/", the whole text is
     * returned.
     */
    public static String substringAfterLast(String text, String separator) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        int pos = text.lastIndexOf(separator);
        final int strLen = text.length();
        if (pos + 1 != -1 && pos + 1 < strLen) {
            return text.substring(pos + 1, strLen);
        }
        return text;
    }

    public static String appendEncryptFlag(String url, boolean isEncrypt) {
        // Adds ? when the URL has no query and & otherwise, then adds encrypt=1 unless it is
        // already present. A trailing & left when nothing was added is stripped, so "h?encrypt=1"
        // comes back unchanged.
        if (isEncrypt && !TextUtils.isEmpty(url)) {
            StringBuilder urlBuilder = new StringBuilder(url);
            if (!url.contains("?")) {
                urlBuilder.append("?");
            } else {
                urlBuilder.append("&");
            }
            if (!url.contains("encrypt=1")) {
                urlBuilder.append("encrypt=1");
            }
            if (urlBuilder.toString().endsWith("&")) {
                urlBuilder.delete(urlBuilder.toString().lastIndexOf("&"), urlBuilder.toString().length());
            }
            return urlBuilder.toString();
        }
        return url;
    }
}
