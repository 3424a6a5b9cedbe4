/*
 * Answers connectivity questions from the ConnectivityManager of the context held by AppContext.
 * isNetworkConnected checks the mobile, the wifi and then the active network, returning true at
 * the first connected one and treating a failed lookup as not connected.
 * isNetworkConnectedOrConnecting and getNetworkType read only the active network through
 * getActiveNetworkInfo, which returns null when the lookup throws.
 */
package sg.bigo.bigohttp.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.Nullable;

public class NetworkUtils {
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo mobileInfo = null;
        try {
            // Each lookup has its own try, so a failure for one network type still lets the later
            // checks run.
            mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        } catch (Exception e) {
            Log.w("Utils", "get mobile network info failed", e);
        }
        if (mobileInfo != null && mobileInfo.isConnected()) {
            return true;
        }
        NetworkInfo wifiInfo = null;
        try {
            wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Exception e2) {
            Log.w("Utils", "get wifi network info failed", e2);
        }
        if (wifiInfo != null && wifiInfo.isConnected()) {
            return true;
        }
        NetworkInfo activeInfo = null;
        try {
            activeInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e3) {
            Log.w("Utils", "get active network info failed", e3);
        }
        // Covers active networks other than mobile and wifi.
        return activeInfo != null && activeInfo.isConnected();
    }

    public static boolean isNetworkConnectedOrConnecting() {
        // Unlike isNetworkConnected, a network that is still connecting also counts.
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    // 1: wifi, 2/3/4: mobile generations by subtype, 5: none or other
    public static int getNetworkType() {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            int type = activeNetworkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            if (type == ConnectivityManager.TYPE_MOBILE) {
                // Subtypes not listed, such as LTE, NR or unknown, fall to the default and return
                // 4.
                switch (activeNetworkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return 3;
                    default:
                        return 4;
                }
            }
        }
        return 5;
    }

    @Nullable
    public static NetworkInfo getActiveNetworkInfo() {
        // The service is not null-checked here: a null manager throws NullPointerException inside
        // the try, which is caught and yields null.
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService("connectivity");
        try {
            return connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            Log.w("NetworkUtils", "get active network info failed", e);
            return null;
        }
    }
}
