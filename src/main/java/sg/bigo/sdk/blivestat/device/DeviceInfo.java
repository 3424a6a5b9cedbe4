/*
 * Static helpers that read device, display, locale, carrier, network and user-id values. Most of
 * them cache their first non-empty result in a static field and return it on later calls without
 * asking the system again. Network info is the exception: it is cached for only 10 seconds, so
 * connection changes are picked up. Query failures are mostly swallowed, so callers may receive
 * null or "" instead of an exception.
 */
package sg.bigo.sdk.blivestat.device;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import sg.bigo.sdk.blivestat.ad.ConfigProvider;
import sg.bigo.sdk.blivestat.ad.StatConfig;

/**
 * 获取设备信息
 */

public class DeviceInfo {
    private static int density;
    private static String appKey;
    private static String androidId = "";
    /**
     * Time in milliseconds when networkInfo was last read, so getNetworkType refreshes at most
     * every 10 seconds.
     */
    private static long networkCacheTime;
    private static NetworkInfo networkInfo;
    private static String language;
    private static String simOperator;
    private static String screenSize = "";
    private static String resolution;
    private static String osVersion;

    /**
     * Not cached. On API 17 and later it reports the display's real size, using getRealSize. On
     * older versions, or when no WindowManager is available, it falls back to the resource display
     * metrics.
     */
    public static Point getScreenSize(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return new Point(ctx.getResources().getDisplayMetrics().widthPixels, ctx.getResources().getDisplayMetrics().heightPixels);
        }

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if(wm == null) {
            return new Point(ctx.getResources().getDisplayMetrics().widthPixels, ctx.getResources().getDisplayMetrics().heightPixels);
        }

        Display d = wm.getDefaultDisplay();
        Point p = new Point();
        d.getRealSize(p);
        return p;
    }

    /**
     * Cached as "widthxheight", for example "1080x2340", taken from the default display's width
     * and height. A missing WindowManager stores "", which counts as empty, so the next call tries
     * again. An exception on the first call leaves the value null and returns null.
     */
    public static String getResolution(Context ctx) {
        if (TextUtils.isEmpty(resolution)) {
            try {
                WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                if (wm == null) {
                    resolution = "";
                    return "";
                }
                Point screenSize = new Point();
                Display d = wm.getDefaultDisplay();
                int width = d.getWidth();
                int height = d.getHeight();
                screenSize.x = width;
                screenSize.y = height;
                resolution = screenSize.x + "x" + screenSize.y;
            } catch(Exception e) {

            }
        }

        return resolution;
    }

    public static String getModel(Context ctx) {
        return android.os.Build.MODEL;
    }

    public static String getManufacturer(Context ctx) {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Builds "width_height" from getScreenSize, for example "1080_2400", and caches it for the
     * life of the process.
     */
    public static String getScreenKey(Context ctx) {
        if (TextUtils.isEmpty(screenSize)) {
            Point p = getScreenSize(ctx);
            screenSize = p.x + "_" + p.y;
        }

        return screenSize;
    }


    /**
     * 运营商信息，格式为mcc:mnc
     */
    public static String getSimOperator(Context ctx) {
        // The raw operator may hold several comma-separated codes. The first non-empty one wins.
        // The second is used only when exactly two parts exist and the first is empty, as in
        // ",46002". A 5- or 6-digit code is split after three digits, so "46001" becomes "460:01"
        // and "310260" becomes "310:260". Other lengths are kept unchanged. A missing
        // TelephonyManager returns the current value, which is null before any successful read.
        if (TextUtils.isEmpty(simOperator)) {
            try {
                TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null) {
                    return simOperator;
                }

                simOperator = tm.getSimOperator();
                if(TextUtils.isEmpty(simOperator)) {
                    return simOperator;
                }

                String[] simArray = simOperator.split(",");
                if(simArray != null && simArray.length > 0 && !TextUtils.isEmpty(simArray[0])) {
                    simOperator = simArray[0];
                }
                else if(simArray != null && simArray.length == 2 && !TextUtils.isEmpty(simArray[1])) {
                    simOperator = simArray[1];
                }

                if(simOperator.length() == 5 || simOperator.length() == 6) {
                    simOperator = String.format("%s:%s",
                            simOperator.substring(0, 3),
                            simOperator.substring(3));
                }

            } catch (Exception e) {

            }
        }

        return simOperator;
    }

    /**
     * Returns a code: 0 for none or unknown, 1 for 2G, 2 for 3G, 3 for Wi-Fi, 4 for LTE and 5 for
     * NR. getNetworkName maps these same codes. A null context, or an exception during refresh,
     * returns 0 and leaves the cache untouched.
     */
    public static int getNetworkType(Context ctx) {
        if(ctx == null) {
            return 0;
        }

        if (networkInfo == null || System.currentTimeMillis() - networkCacheTime >= 10000L) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                networkCacheTime = System.currentTimeMillis();
            } catch (Exception e) {
                return 0;
            }
        }

        if (networkInfo == null) {
            return 0;
        } else {
            int networkType = networkInfo.getType();
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                return 3;
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return 1;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return 1;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return 1;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return 1;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return 1;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return 1;
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        return 2;
                    // Subtype 19 falls through to default and reports 0.
                    case 19:
                    default:
                        return 0;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return 5;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Formats "language-country", for example "en-US". A locale with no country yields "en-". The
     * value is cached on the first call, so later changes to the default locale are not reflected.
     */
    public static String getLocaleTag() {
        if(TextUtils.isEmpty(language)) {
            Locale locale = Locale.getDefault();
            language = String.format("%s-%s", locale.getLanguage(), locale.getCountry());
        }

        return language;
    }

    /**
     * A value of 0 means not yet read, so a device that reports density 0 is queried again on
     * every call.
     */
    public static int getDensityDpi(Context ctx) {
        if (density == 0) {
            density = ctx.getResources().getDisplayMetrics().densityDpi;
        }

        return density;
    }

    /**
     * A null or empty result is not treated as cached, so the lookup is retried on the next call.
     */
    public static String getAndroidId(Context ctx) {
        if(TextUtils.isEmpty(androidId)) {
            try {
                androidId = Settings.Secure.getString(ctx.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) { }
        }

        return androidId;
    }

    /**
     * Reads the key from StatConfig's app info on each call until it gets a non-empty value, then
     * returns the cached value.
     */
    public static String getAppKey() {
        if (!TextUtils.isEmpty(appKey)) {
            return appKey;
        } else {
            ConfigProvider appInfo = StatConfig.getConfig();
            appKey = appInfo.getAppInfo().getAppKey();
            return appKey;
        }
    }

    /**
     * Lowercases the language of SystemInfo's locale, and returns "" when that language is null.
     */
    public static String getLanguageCode(Context ctx) {
        String language = SystemInfo.getLocale(ctx).getLanguage();
        if(language == null) {
            return "";
        } else {
            language = language.toLowerCase();
            return language;
        }
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * When UserIdentity holds a non-zero uid64 that differs from the config value, the saved value
     * is returned and the config value is handed to setUid64. For example, config 42 with saved 7
     * stores 42 and returns 7. A saved value of 0 means the config value is returned and nothing
     * is stored.
     */
    public static long getUid64(ConfigProvider configProvider) {
        long uid64 = configProvider.getAppInfo().getUid64();
        long savedUid64 = UserIdentity.getUid64();

        if (uid64 != savedUid64 && savedUid64 != 0) {
            UserIdentity.setUid64(uid64);
            return savedUid64;
        }

        return uid64;
    }

    /**
     * Same rule as getUid64, applied to the 32-bit uid.
     */
    public static int getUid(ConfigProvider configProvider) {
        int uid = configProvider.getAppInfo().getUid();
        int savedUid = UserIdentity.getUid();

        if (uid != savedUid && savedUid != 0) {
            UserIdentity.setUid(uid);
            return savedUid;
        }

        return uid;
    }

    /**
     * Prefixes the release string, so release "13" gives "Android13".
     */
    public static String getOsVersion() {
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = String.format("Android%s", Build.VERSION.RELEASE);
        }

        return osVersion;
    }

    /**
     * Raw offset in whole hours, ignoring daylight saving. Integer division truncates toward zero,
     * so +5:30 (19800000 ms) gives 5 and −3:30 gives −3.
     */
    public static int getTimezoneOffset() {
        return TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
    }

    /**
     * Any code outside 1 to 5, including 0, maps to "other".
     */
    public static String getNetworkName(int networkCode) {
        if(3 == networkCode) {
            return "wifi";
        } else if(2 == networkCode) {
            return "3g";
        } else if(1 == networkCode) {
            return "2g";
        } else if(4 == networkCode) {
            return "4g";
        } else if(5 == networkCode) {
            return "5g";
        }

        return "other";
    }
}
