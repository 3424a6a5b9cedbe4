/*
 * Tracks connectivity for the SDK. A receiver, registered once on the application context,
 * refreshes the cached network info and operator on each connectivity broadcast, then passes the
 * connected flag to every listener. getNetworkInfo is the only place that queries
 * ConnectivityManager. It caches the result for 10 s while connected and 5 s otherwise, and it
 * updates the shared connected flag on every call, cache hits included. getNetworkType maps the
 * active network to the NETWORK_* codes, the operator string has its own 10 s cache and feeds
 * getMcc, and isNetworkAvailable returns false until init runs.
 */
package sg.bigo.sdk.stat.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import java.util.HashSet
import sg.bigo.sdk.stat.log.StatLog

internal object NetworkUtil {

    /**
     * Listeners are kept in a HashSet, so adding the same lambda instance twice registers it once.
     */
    private val listeners = HashSet<(Boolean) -> Unit>(3)
    private val receiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Both caches are refreshed before listeners run; getNetworkType with refresh
            // re-queries the system and updates connected, which each listener then receives.
            getNetworkOperator(context)
            getNetworkType(context, true)
            for (listener in listeners) {
                listener(connected)
            }
        }
    }

    private var registered = false

    fun init(context: Context) {
        // Later calls are ignored, so only the context from the first call is kept.
        if (registered) return

        appContext = context.applicationContext
        appContext?.registerReceiver(receiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        registered = true
    }

    fun addListener(listener: (Boolean) -> Unit) {
        listeners.add(listener)
    }

    fun isConnected(): Boolean {
        return connected
    }

    fun isNetworkAvailable(): Boolean {
        // This always re-queries; before init, appContext is null and the result is false.
        getNetworkInfo(appContext, true)?.let {
            return it.isConnected
        }
        return false
    }

    fun getNetworkType(context: Context, refresh: Boolean = false): Int {
        // Without refresh, this may return info up to one cache window old; a null result, such as
        // no active network, yields 0.
        val networkInfo = getNetworkInfo(context, refresh)
        val networkType =
            when (networkInfo?.type) {
                ConnectivityManager.TYPE_MOBILE ->
                        when (networkInfo?.subtype) {
                            TelephonyManager.NETWORK_TYPE_LTE -> NETWORK_4G // TelephonyManager4G

                            TelephonyManager.NETWORK_TYPE_NR -> NETWORK_5G // TelephonyManager5G ,Only API >= 29
                            TelephonyManager.NETWORK_TYPE_GPRS -> NETWORK_2G // TelephonyManager2G

                            TelephonyManager.NETWORK_TYPE_EDGE -> NETWORK_2G // TelephonyManager2G

                            TelephonyManager.NETWORK_TYPE_CDMA -> NETWORK_2G // TelephonyManager2G

                            TelephonyManager.NETWORK_TYPE_1xRTT ->
                                    NETWORK_2G // TelephonyManager2G CDMA2000 1xRTT

                            TelephonyManager.NETWORK_TYPE_IDEN ->
                                    NETWORK_2G // TelephonyManager2G

                            TelephonyManager.NETWORK_TYPE_GSM -> NETWORK_2G // TelephonyManager2G

                            TelephonyManager.NETWORK_TYPE_EHRPD ->
                                    NETWORK_3G // Only API >= 11

                            TelephonyManager.NETWORK_TYPE_UMTS -> NETWORK_3G // TelephonyManager3G

                            TelephonyManager.NETWORK_TYPE_HSDPA -> NETWORK_3G // TelephonyManager3G

                            TelephonyManager.NETWORK_TYPE_HSPA -> NETWORK_3G // TelephonyManager3G

                            TelephonyManager.NETWORK_TYPE_HSUPA -> NETWORK_3G // TelephonyManager3G

                            TelephonyManager.NETWORK_TYPE_HSPAP -> NETWORK_3G // Only API >= 13

                            TelephonyManager.NETWORK_TYPE_EVDO_0 -> NETWORK_3G // TelephonyManager3G

                            TelephonyManager.NETWORK_TYPE_EVDO_A -> NETWORK_3G // TelephonyManager3G

                            TelephonyManager.NETWORK_TYPE_EVDO_B -> NETWORK_3G // Only API >= 9

                            // UNKNOWN, any unlisted subtype and any connection type other than
                            // mobile or wifi all give 0, which getNetworkTypeName reports as
                            // other.
                            TelephonyManager.NETWORK_TYPE_UNKNOWN -> 0 // TelephonyManager Unkown
                            TelephonyManager.NETWORK_TYPE_TD_SCDMA ->
                                    NETWORK_3G // 3G Mobile Systems TD-SCDMA

                            TelephonyManager.NETWORK_TYPE_IWLAN -> NETWORK_3G
                            else -> 0
                        }
                ConnectivityManager.TYPE_WIFI -> NETWORK_WIFI // TelephonyManagerWifi
                else -> 0
            }

        return networkType
    }

    /**
     * Set by init and null until then.
     */
    private var appContext: Context? = null

    @Volatile
    private var lastNetworkInfoTime = 0L

    @Volatile
    private var cachedNetworkInfo: NetworkInfo? = null

    private fun getNetworkInfo(context: Context?, refresh: Boolean): NetworkInfo? {
        if (context == null) return null

        // For example, if the last query was 8 s ago and the network is connected, 8000 < 10000
        // reuses the cache; if disconnected, 8000 >= 5000 forces a fresh query.
        val validCacheTime = if (connected) CONNECTED_CACHE_MILLS else DISCONNECTED_CACHE_MILLS
        val networkInfo = if (!refresh &&
                        (System.currentTimeMillis() - lastNetworkInfoTime) < validCacheTime
        ) {
            cachedNetworkInfo
        } else {
            try {
                (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                        ?.activeNetworkInfo
                        .apply {
                            // apply runs even when activeNetworkInfo is null, so a null result is
                            // also cached and timestamped.
                            cachedNetworkInfo = this
                            lastNetworkInfoTime = System.currentTimeMillis()
                        }
            } catch (e: Throwable) {
                // A failed query is logged and treated as no network, and the cache is left as it
                // was.
                StatLog.error(e)
                null
            }
        }
        // This flag chooses the cache window for the next call and is what isConnected returns.
        connected = networkInfo?.isConnected ?: false
        return networkInfo
    }

    @Volatile
    private var lastOperatorTime = 0L

    @Volatile
    private var networkOperator = ""

    @JvmStatic
    fun getNetworkOperator(context: Context): String {
        // An empty operator is never served from the cache, so each call re-queries until
        // TelephonyManager reports a value.
        if (networkOperator.isNotEmpty() &&
                        System.currentTimeMillis() - lastOperatorTime < 10000L
        )
                return networkOperator

        try {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            // With no TelephonyManager, an empty string is stored; on an exception, the previous
            // value and timestamp stay.
            networkOperator = manager?.networkOperator ?: ""
            lastOperatorTime = System.currentTimeMillis()
        } catch (e: Exception) {
            StatLog.error(e)
        }
        return networkOperator
    }

    /** 获取移动用户的国家代码 */
    @JvmStatic
    fun getMcc(context: Context): Int {
        return try {
            val op = getNetworkOperator(context)

            // The first three characters are read as the country code; for example, an operator of
            // 12345 gives 123, and shorter strings, including empty, give 0.
            if (op.length >= 3) {
                return op.substring(0, 3).toInt() // 国家码的字符串转数字
            }
            0
        } catch (e: Exception) {
            // A non-numeric prefix throws NumberFormatException, which is logged and mapped to 0.
            StatLog.error(e)
            0
        }
    }

    private const val CONNECTED_CACHE_MILLS = 10 * 1000

    private const val DISCONNECTED_CACHE_MILLS = 5 * 1000

    /**
     * This starts true, so the 10 s window applies and isConnected reports true before any query.
     */
    @Volatile
    private var connected = true

    /**
     * These are the codes getNetworkType returns; 0 stands for unknown or no network.
     */
    const val NETWORK_2G = 1

    const val NETWORK_3G = 2

    const val NETWORK_WIFI = 3

    const val NETWORK_4G = 4

    const val NETWORK_5G = 5

    fun getNetworkTypeName(context: Context): String {
        // No refresh is requested, so fresh cached info is reused here.
        return when (getNetworkType(context)) {
            NETWORK_2G -> "2g"
            NETWORK_3G -> "3g"
            NETWORK_4G -> "4g"
            NETWORK_5G -> "5g"
            NETWORK_WIFI -> "wifi"
            else -> "other"
        }
    }
}
