/*
 * Gathers device, app, locale, SIM and user attributes as strings and numbers for stat packing,
 * reading them from Android system services, Build constants and the Config's infoProvider. The
 * singleton keeps each value in its own private field, filled the first time its getter runs, so
 * no call order is needed. Screen, OS, ABI, Android ID, density and app version values stay cached
 * for the life of the process once they hold a non-empty or non-zero value. Locale, language, SIM
 * operator and SIM info results expire after ten minutes, and the device-id check uses a
 * one-minute window. Most of the Config-backed getters turn a null into an empty string.
 */
package sg.bigo.sdk.stat.packer

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.WindowManager
import org.json.JSONArray
import org.json.JSONObject
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.util.DualSimInfoUtil
import sg.bigo.sdk.stat.util.HashUtil
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

object DataPackHelper {
    /**
     * Timestamps in epoch milliseconds of the last refresh for the time-limited caches; zero means
     * never refreshed.
     */
    private var simInfoCacheTime: Long = 0
    private var localeCacheTime: Long = 0
    private var languageCacheTime: Long = 0
    private var simOperatorCacheTime: Long = 0
    private var deviceIdCacheTime: Long = 0

    /**
     * An empty string means not yet computed, so the matching getter reads the source again on its
     * next call.
     */
    private var simInfoCache: String = ""
    private var localeCache: String = ""
    private var simOperatorCache: String = ""
    private var languageCache: String = ""
    private var deviceIdCache: String = ""
    private var screenResolutionCache: String = ""
    private var androidIdCache: String = ""

    private var displaySizeCache: String = ""
    private var osVersionCache: String = ""
    private var abiCache: String = ""
    /**
     * Zero marks an unset density, so the value is read on the first call with a Context.
     */
    private var densityDpi = 0
    private var appVersionNameCache: String = ""
    private var versionCode = 0

    @JvmStatic
    fun getDisplaySize(context: Context): String {
        // Shares getRealScreenSize with getScreenResolution but caches separately, joining with
        // "_" (e.g. "1080_2340") instead of "x".
        if (displaySizeCache.isEmpty()) {
            val size = getRealScreenSize(context)
            displaySizeCache = "${size.x}_${size.y}"
        }
        return displaySizeCache
    }

    /**
     * Prefers the display's real size, which can exceed the app window; falls back to the resource
     * display metrics when no WindowManager is available.
     */
    private fun getRealScreenSize(context: Context): Point {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (wm != null) {
            val point = Point()
            wm.defaultDisplay.getRealSize(point)
            return point
        }

        return Point(context.resources.displayMetrics.widthPixels, context.resources.displayMetrics.heightPixels)
    }

    @JvmStatic
    fun getScreenResolution(context: Context): String {
        if (screenResolutionCache.isEmpty()) {
            val size = getRealScreenSize(context)
            screenResolutionCache = "${size.x}x${size.y}"
        }
        return screenResolutionCache
    }

    @JvmStatic
    fun getManufacturer(): String = Build.MANUFACTURER
    @JvmStatic
    fun getOsType(config: Config) = config.infoProvider.OSType ?: ""
    @JvmStatic
    fun getSdkVersion(config: Config) = config.infoProvider.yySDKVer ?: ""
    @JvmStatic
    fun getUid(config: Config) = config.infoProvider.uid
    @JvmStatic
    fun getHdid(config: Config) = config.infoProvider.hdid ?: ""

    @JvmStatic
    fun getAndroidVersion(): String {
        if (osVersionCache.isEmpty()) {
            // The result looks like "Android13" for release "13".
            osVersionCache = String.format("Android%s", Build.VERSION.RELEASE)
        }
        return osVersionCache
    }

    @JvmStatic
    fun getDeviceModel(): String = Build.MODEL

    // Get "Language-Country" string.
    @JvmStatic
    fun getLocaleString(): String {
        // The window is 10 * 60 * 1000 = 600000 ms, so a changed default locale appears within ten
        // minutes.
        if (localeCache.isNotEmpty() && (System.currentTimeMillis() - localeCacheTime) < (10 * 60 * 1000L)) {
            return localeCache
        }
        val locale = Locale.getDefault()
        localeCache = String.format("%s-%s", locale.language, locale.country)
        localeCacheTime = System.currentTimeMillis()
        return localeCache
    }

    @JvmStatic
    fun getDensityDpi(context: Context): Int {
        if (densityDpi == 0) {
            densityDpi = context.resources.displayMetrics.densityDpi
        }
        return densityDpi
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(context: Context): String {
        // The lookup runs only while the cache is empty, so a failed or empty read is retried on
        // the next call.
        if (androidIdCache.isEmpty()) {
            try {
                androidIdCache = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return androidIdCache
    }

    @JvmStatic
    fun getOsDesc(config: Config) = config.infoProvider.OSDesc ?: ""
    @JvmStatic
    fun getOsRelease(): String = Build.VERSION.RELEASE

    @JvmStatic
    fun getSimOperatorCode(context: Context): String {
        // Returns the cache while it is non-empty and younger than ten minutes.
        if (simOperatorCache.isNotEmpty() && (System.currentTimeMillis() - simOperatorCacheTime) < (10 * 60 * 1000L)) {
            return simOperatorCache
        }
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                ?: return simOperatorCache
            // Input such as "310260,46001" splits into two parts; the first non-empty part is
            // kept, so the result is "310260", which is later formatted as "310:260".
            val stringArray = tm.simOperator.split(",")
            // For an empty simOperator the split yields [""], neither branch matches and the
            // previous cache is kept; the second element is used only for input shaped like
            // ",46001".
            if (stringArray.isNotEmpty() && stringArray[0].isNotEmpty()) {
                simOperatorCache = stringArray[0]
            } else if (stringArray.size == 2 && stringArray[1].isNotEmpty()) {
                simOperatorCache = stringArray[1]
            }
            // Split MCC and MNC, e.g. "46001" -> "460:01".
            if ((simOperatorCache.length == 5 || simOperatorCache.length == 6) && !simOperatorCache.contains(":")) {
                simOperatorCache = String.format(
                    "%s:%s",
                    simOperatorCache.substring(0, 3),
                    simOperatorCache.substring(3)
                )
            }
            simOperatorCacheTime = System.currentTimeMillis()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return simOperatorCache
    }

    /**
     * Returns the MD5 hex of the stored id with the package name appended, so the same stored id
     * gives a different value in each app; returns "" when nothing is stored.
     */
    private fun readDeviceIdFromSp(context: Context): String {
        var deviceId = ""
        val preferences = context.getSharedPreferences("deviceId", Context.MODE_PRIVATE)
        val deviceIdTemp = preferences.getString("deviceId", null)
        if (deviceIdTemp.isNullOrEmpty()) {
            StatLog.warn { "Read deviceId from SharedPreference is null" }
        } else {
            val packageName = context.packageName
            deviceId = HashUtil.md5Hex(deviceIdTemp + packageName)
        }
        return deviceId
    }

    @JvmStatic
    fun getAppVersionName(context: Context): String {
        // Only a non-empty name is cached, so a null versionName or a failed lookup leads to a
        // retry on the next call.
        if (appVersionNameCache.isNotEmpty()) {
            return appVersionNameCache
        }
        try {
            val packageInfo =
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
            appVersionNameCache = packageInfo.versionName ?: ""
        } catch (e: Exception) {
            StatLog.error(e)
        }
        return appVersionNameCache
    }

    @JvmStatic
    fun getDebugFlag(config: Config) = if (config.infoProvider.isDebug()) 1.toByte() else 0.toByte()
    @JvmStatic
    fun generateUuid(): String = UUID.randomUUID().toString()
    @JvmStatic
    fun getImei(config: Config) = config.infoProvider.imei ?: ""
    @JvmStatic
    fun getImsi(config: Config) = config.infoProvider.imsi ?: ""
    @JvmStatic
    fun getMacAddress(config: Config) = config.infoProvider.mac?.lowercase(Locale.getDefault()) ?: ""

    @JvmStatic
    fun getVersionCode(context: Context): Int {
        // Only a positive code counts as cached; after a failed lookup it stays 0 and the next
        // call tries again.
        if (versionCode > 0) {
            return versionCode
        }
        try {
            val packageInfo =
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
            versionCode = packageInfo.versionCode
        } catch (e: Exception) {
            StatLog.error(e)
        }
        return versionCode
    }

    @JvmStatic
    fun getUserIdentifier(config: Config): String {
        val userId = config.infoProvider.userId
        if (!userId.isNullOrEmpty()) {
            return userId
        }
        val uid64 = config.infoProvider.uid64
        if (uid64 > 0L) {
            return uid64.toString()
        }

        val uid32 = config.infoProvider.uid
        if (uid32 > 0) {
            return uid32.toString()
        }

        return ""
    }

    @JvmStatic
    fun getAppKey(config: Config) = config.appKey.toString()

    @JvmStatic
    fun getSimInfoJson(): String {
        // Ten-minute cache, as in getLocaleString.
        if (simInfoCache.isNotEmpty() && (System.currentTimeMillis() - simInfoCacheTime) < (10 * 60 * 1000L)) {
            return simInfoCache
        }

        val tempSimInfoList = DualSimInfoUtil.getSimInfoList()
        // When the list is empty or serialization throws, neither the cache nor its timestamp
        // changes, so the previous JSON or "" is returned and the next call tries again.
        if (tempSimInfoList.isNotEmpty()) {
            try {
                val mSimInfoArray = JSONArray()
                // Each SIM becomes an object with the keys simState, slotIdx, simOperator and
                // networkOperator, kept in list order.
                tempSimInfoList.forEach { simInfo ->
                    mSimInfoArray.put(
                        JSONObject()
                            .put("simState", simInfo.simState)
                            .put("slotIdx", simInfo.slotIndex)
                            .put("simOperator", simInfo.mccMnc)
                            .put("networkOperator", simInfo.networkOperator)
                    )
                }
                simInfoCache = mSimInfoArray.toString()
                simInfoCacheTime = System.currentTimeMillis()
            } catch (e: Exception) {
                StatLog.warn { "GetSimInfoString Error: $e, simInfo: $tempSimInfoList" }
            }
        }

        return simInfoCache
    }

    @JvmStatic
    fun getCpuAbis(): String {
        if (abiCache.isNotEmpty()) {
            return abiCache
        }

        // The set removes duplicate ABIs; its toString gives a form like "[arm64-v8a,
        // armeabi-v7a]" with no fixed order.
        val set = HashSet<String>()
        // Before Lollipop only the two legacy ABI fields exist; from Lollipop on, the
        // SUPPORTED_ABIS array is read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            set.add(Build.CPU_ABI)
            set.add(Build.CPU_ABI2)
        } else {
            for (abi in Build.SUPPORTED_ABIS) {
                set.add(abi)
            }
        }

        abiCache = set.toString()
        return abiCache
    }

    @JvmStatic
    fun getLanguageCode(context: Context): String {
        if (languageCache.isNotEmpty() && (System.currentTimeMillis() - languageCacheTime) < (10 * 60 * 1000L)) {
            return languageCache
        }

        val configuration = context.resources.configuration
        // Uses the Context's configuration locale rather than the JVM default, with Locale.US as
        // the fallback when it is null.
        val locale = configuration.locale ?: Locale.US
        languageCache = locale.language.lowercase(Locale.getDefault())
        languageCacheTime = System.currentTimeMillis()
        return languageCache
    }

    @JvmStatic
    fun getDeviceId(config: Config, context: Context): String {
        if (deviceIdCache.isNotEmpty() && (System.currentTimeMillis() - deviceIdCacheTime) < (60 * 1000L)) {
            return deviceIdCache
        }
        val deviceId = config.infoProvider.deviceId
        // An id supplied by infoProvider takes precedence over the id derived from
        // SharedPreferences.
        val tmpDeviceId = if (deviceId.isNullOrEmpty()) readDeviceIdFromSp(context) else deviceId
        deviceIdCache = tmpDeviceId
        return tmpDeviceId
    }

    @JvmStatic
    fun getTimeZoneOffsetHours() = (TimeZone.getDefault().rawOffset / 3600000)
    @JvmStatic
    fun getCurrentTimeSeconds() = (System.currentTimeMillis() / 1000).toString()
    @JvmStatic
    fun getAppChannel(config: Config) = config.infoProvider.appChannel ?: ""
    @JvmStatic
    fun getCountryCode(config: Config) = config.infoProvider.countryCode ?: ""
}
