/*
 * Stateless helpers that read device state: Wi-Fi SSID, operator codes, location permission, GPS,
 * locale, time zone and running tasks. It also holds URL, clipboard, random hex and expiry
 * helpers. Most of them catch exceptions and return a fallback such as "", -1, null or false
 * instead of throwing. getMcc and getMnc both parse the operator string from getNetworkOperator,
 * using the application context.
 */
package sg.bigo.stalar.util

import android.Manifest
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import java.util.Locale
import java.util.Random
import java.util.SimpleTimeZone
import java.util.TimeZone
import sg.bigo.common.AppContext
import sg.bigo.common.ResolverUtils
import sg.bigo.common.ThreadUtils

object Utils {

    @JvmStatic
    fun getCleanSsid(context: Context): String {
        var ssid: String? = getWifiSsid(context)
        // Only one pair of surrounding quotes is stripped, and only when the SSID has at least
        // three characters and starts and ends with a quote. "\"Home\"" becomes Home, an unquoted
        // name is kept as is, and null becomes "".
        try {
            if (!(ssid == null || ssid.length < 3 || ssid.indexOf("\"") != 0 || ssid.lastIndexOf("\"") != ssid.length - 1)
            ) {
                ssid = ssid.substring(1, ssid.length - 1)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return ssid ?: ""
    }

    @JvmStatic
    fun getWifiSsid(context: Context): String? {
        // WifiManager is queried only when ThreadUtils.getNetworkType() returns 1. Any other value
        // or any thrown error yields null.
        if (ThreadUtils.getNetworkType() == 1) {
            try {
                val wifiManager: WifiManager =
                    context.applicationContext
                        .getSystemService(Context.WIFI_SERVICE) as WifiManager
                val info: WifiInfo? = wifiManager.connectionInfo
                return info?.ssid
            } catch (ignore: Throwable) {
            }
        }
        return null
    }

    @JvmStatic
    fun getNetworkOperator(context: Context): String {
        // On failure the error is logged and an empty string is returned, so callers never get
        // null.
        return try {
            val tm: TelephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            tm.networkOperator
        } catch (e: Exception) {
            SLog.error("Utils", "get network operator failed", e)
            ""
        }
    }

    /**
     * @return -1:未知
     *          0：没有权限
     *          1：有权限
     */
    @JvmStatic
    fun checkCoarseLocationPermission(context: Context?): Int {
        // A null context gives -1, which is the same value as a failed check.
        if (context == null) return -1
        return try {
            val perm = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            if (perm == PackageManager.PERMISSION_GRANTED) {
                1
            } else {
                0
            }
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }


    @JvmStatic
    fun getLocale(context: Context?): Locale {
        return if (context == null) {
            Locale.US
        } else {
            (context.resources?.configuration?.locale) ?: Locale.US
        }
    }

    /**
     * @return -1:未知
     *          0：未开启
     *          1：已开启
     */
    @JvmStatic
    fun getGpsStatus(context: Context?): Int {
        // Returns -1 for a null context, a missing LocationManager or an exception, and 0 or 1
        // only when the provider was actually queried.
        if (context == null) return -1
        try {
            val locManager: LocationManager? =
                context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            if (locManager != null) {
                return if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    1
                } else {
                    0
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    @JvmStatic
    fun getMnc(): String {
        val context = AppContext.getContext()
        val networkOperator = getNetworkOperator(context)
        // The operator string is the three-digit MCC followed by the MNC, so "46001" gives MNC
        // "01". Strings shorter than five characters give "".
        return if (networkOperator.length >= 5) {
            networkOperator.substring(3)
        } else {
            ""
        }
    }

    @JvmStatic
    fun getTimeZoneName(): String? {
        // If getDefault throws, a zero-offset GMT zone is used instead.
        val tz: TimeZone? = try {
            TimeZone.getDefault()
        } catch (e: Exception) {
            SimpleTimeZone(0, "GMT")
        }
        try {
            // Asks for the short, non-daylight name. An AssertionError from the lookup is
            // swallowed and yields null.
            return tz?.getDisplayName(false, TimeZone.SHORT)
        } catch (e: AssertionError) {
        }
        return null
    }

    @JvmStatic
    fun isAlwaysFinishActivities(): Boolean {
        return try {
            // The global setting counts as on only when it equals 1. A missing value defaults to
            // 0, and any exception gives false.
            Settings.Global.getInt(
                ResolverUtils.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0
            ) == 1
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun getMcc(): String {
        val context = AppContext.getContext()
        val networkOperator = getNetworkOperator(context)
        return if (networkOperator.length >= 5) {
            networkOperator.substring(0, 3)
        } else {
            ""
        }
    }

    @JvmStatic
    fun getNetworkType(): String {
        // Codes 1 to 4 from NetMonitor map to names, and every other code maps to "other".
        return when (NetMonitor.getNetworkType()) {
            1 -> "wifi"

            2 -> "2g"

            3 -> "3g"

            4 -> "4g"

            else -> "other"

        }
    }

    @JvmStatic
    fun randomHex(length: Int): String? {
        return try {
            val buffer = StringBuffer()
            // Each character is an independent digit from 0 to 15 written as lowercase hex. A
            // length of zero or less gives "".
            for (i in 0 until length) {
                buffer.append(Integer.toHexString(Random().nextInt(16)))
            }
            buffer.toString()
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun isActivityRunning(activity: Class<*>): Boolean {
        try {
            // An activity that does not resolve to a component, or any exception, gives false.
            // Otherwise the base activity of up to ten running tasks is compared with it.
            val componentName =
                Intent(AppContext.getContext(), activity).resolveActivity(AppContext.getContext().packageManager)
            if (componentName != null) {
                val activityManager =
                    (AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                activityManager?.getRunningTasks(10)?.forEach {
                    if (componentName == it.baseActivity) {
                        return true
                    }
                }
            }
        } catch (ignore: Exception) {
        }

        return false
    }

    @JvmStatic
    fun copyToClipboard(content: String) {
        val clipboard =
            ContextCompat.getSystemService(AppContext.getContext(), ClipboardManager::class.java)
        val clip = ClipData.newPlainText("Label", content)
        // Does nothing when the clipboard service is unavailable.
        clipboard?.setPrimaryClip(clip)
    }

    /**
     * the [url] origin maybe contains params
     */
    @JvmStatic
    fun addUrlParams(url: String, params: Map<String, String>): String {
        if (params.isEmpty()) return url
        val appendParams: String = params.map { "&${it.key}=${it.value}" }.joinToString("") { it }
        val i = url.indexOf("?")
        // Only a "?" after index 0 counts as an existing query, so for any other URL the first "&"
        // becomes "?".
        return url + if (i > 0) appendParams else appendParams.replaceFirst("&", "?")
    }

    /**
     * @return If it is expired compared with current time
     */
    fun runIfExpired(timestamp: String?, durationMillis: Long, over: (currentTimeMillis: Long) -> Unit): Boolean {
        return try {
            val currentTimeMillis = System.currentTimeMillis()
            // timestamp is in millis. Null or empty counts as expired. Example: timestamp=1000,
            // duration 500, now 2000: 1000 < 1500, so expired.
            val isExpired = TextUtils.isEmpty(timestamp) || ((timestamp!!.toLong()) >= (currentTimeMillis - durationMillis)).not()
            // A timestamp exactly equal to now minus the duration is not expired. A non-numeric
            // timestamp or an exception from the callback makes the method return false.
            if (isExpired) over.invoke(currentTimeMillis)
            isExpired
        } catch (e: Exception) {
            false
        }
    }
}
