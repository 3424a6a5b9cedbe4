/*
 * Resolves an upper-case country code for the device and fetches, caches and persists a detailed
 * LocationInfo. getLocationCountryCode walks an ordered chain of sources and returns the first
 * non-empty one, reporting which source won through LocationSourceReporter. That chain runs
 * through developer override prefs, the server-side user country, SIM, network operator, the ad
 * code of the last saved location, the registered phone number and finally the system locale.
 * requestLocation and fetchLocation reuse the cached location unless it is more than a day old;
 * otherwise they ask a LocationFetcher from ServiceRegistry and hand any result to
 * persistLocation, which fills the in-memory cache and LocationPrefs. getCachedLocation reads that
 * store back, and all these methods share one lazily created SharedPreferences handle.
 */
package sg.bigo.stalar.util.location

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sg.bigo.common.AppContext
import sg.bigo.kt.coroutine.AppDispatchers
import sg.bigo.mobile.android.spi.core.ServiceRegistry
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.component.sp.AppPrefs
import sg.bigo.stalar.component.sp.DevPrefs
import sg.bigo.stalar.component.sp.LocationPrefs
import sg.bigo.stalar.lifecycle.AppLifecycleManager
import sg.bigo.stalar.statistics.StatReporter
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.UserUtil
import sg.bigo.stalar.util.location.provider.LocationFetcher
import sg.bigo.stalar.util.permission.PermissionUtil

object LocationUtils {
    private var locationService: LocationFetcher? = null
    /**
     * Filled only once the telephony lookup gives a non-empty ISO, then kept for the life of the
     * process.
     */
    private var networkCountryCache: String? = null
    private var simCountryCache: String? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    @Volatile
    private var cachedLocation: LocationInfo? = null
    /**
     * Written only when a log window opens, so getLocationCountryCode logs its chosen source at
     * most once per UPDATE_TIME_OUT.
     */
    private var lastCheckTime: Long = 0
    private const val TAG = "LocationUtils"
    /**
     * These keys are shared by persistLocation and getCachedLocation; renaming one makes
     * previously stored values unreadable.
     */
    private const val KEY_COUNTRY = "country"
    private const val KEY_PROVINCE = "province"
    private const val KEY_CITY = "city"
    private const val KEY_ZONE = "zone"
    private const val KEY_ADDRESS = "address"
    private const val KEY_AD_CODE = "ad_code"
    private const val KEY_LATITUDE = "latitude"
    private const val KEY_LONGITUDE = "longitude"
    private const val KEY_TIME = "location_time"
    private const val KEY_LANG = "location_lang"
    private const val KEY_JSON = "origin_json"
    private const val KEY_LOC_SRC = "loc_src"
    private const val KEY_ACCURACY = "accuracy"
    private const val KEY_SSID = "ssid"
    private const val KEY_GSP_STATUS = "gps_st"
    private const val KEY_GSP_EQUIPMENT = "gps_sw"
    private const val KEY_LOCATION_PERMISSION = "loc_pms"
    /**
     * 300000 ms is five minutes, the logging window used by getLocationCountryCode.
     */
    private const val UPDATE_TIME_OUT = 300000L

    enum class LocationSource(
        val source: Int
    ) {
        /**
         * The int is what reportSource sends. DEBUG(0) is also the reporter's starting lastSource,
         * so a first DEBUG report in a process sends nothing.
         */
        DEBUG(0), SERVER(1), SIM(2), NETWORK(3), LOCATION(4), REGISTER(5), LANGUAGE(6)
    }


    private fun loadLocationService() {
        // Looked up again on every fetchLocation that gets past the permission and foreground
        // checks; the registry may return null, which leaves no fetcher.
        locationService = ServiceRegistry.getInstance(LocationFetcher::class.java)
    }

    /**
     * Returns the SIM's operator string, or an empty string only when a NullPointerException is
     * thrown on the way.
     */
    fun getSimOperator(context: Context): String {
        return try {
            val tm: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            tm.simOperator
        } catch (e: NullPointerException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Last link in the country chain. A non-empty debug pref wins; otherwise the locale country is
     * used, falling back to Locale.US.country when context, resources or locale is null.
     */
    private fun getCountryFromLocale(context: Context?): String? {
        return if (!TextUtils.isEmpty(DevPrefs.instance.debugCountryCodePref.get())) {
            DevPrefs.instance.debugCountryCodePref.get()?.uppercase(Locale.US)
        } else if (context == null) {
            Locale.US.country
        } else {
            val resources = context.resources
            if (resources != null) {
                val locale = resources.configuration?.locale
                (if (locale != null)
                    locale.country
                else Locale.US.country)
            } else Locale.US.country
        }
    }

    @JvmStatic
    fun getDefaultLanguageCode(): String? {
        return UserUtil.getLanguage()
    }

    /**
     * Reads the ad code stored by persistLocation, which writes an empty string when a location
     * had none. Null therefore means nothing was ever saved under that key.
     */
    private fun getAdCode(): String? {
        if (prefs == null) {
            prefs = LocationPrefs.prefs()
        }
        return prefs?.getString(KEY_AD_CODE, null)
    }

    /**
     * Parses the stored phone number with phoneCC as the default region. Any parse failure is
     * swallowed, giving null so the chain moves on.
     */
    private fun getPhoneRegionCode(): String? {
        var phoneCC: String? = null
        if (AppPrefs.instance.phone.isNotEmpty()) {
            try {
                val number: PhoneNumber = PhoneNumberUtil.getInstance().parse(AppPrefs.instance.phone, AppPrefs.instance.phoneCC)
                phoneCC = PhoneNumberUtil.getInstance().getRegionCodeForNumber(number)
            } catch (e: Exception) {
            }
        }
        return phoneCC
    }

    private fun getSimCountry(context: Context): String? {
        // An empty ISO is not cached, so a device without a SIM queries TelephonyManager again on
        // every call.
        if (TextUtils.isEmpty(simCountryCache)) {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            if (manager != null) {
                val iso = manager.simCountryIso
                if (!TextUtils.isEmpty(iso)) {
                    simCountryCache = iso
                }
            }
        }
        return simCountryCache
    }

    private fun getNetworkCountry(context: Context?): String? {
        if (context == null) {
            return null
        }
        if (TextUtils.isEmpty(networkCountryCache)) {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            if (manager != null) {
                val iso = manager.networkCountryIso
                if (!TextUtils.isEmpty(iso)) {
                    networkCountryCache = iso
                }
            }
        }
        return networkCountryCache
    }

    /**
     * Returns null for a null context. It applies the debug pref without looking at the build
     * type, unlike getLocationCountryCode's own override checks. The SIM value comes back as
     * stored, so callers upper-case it.
     */
    @JvmStatic
    fun getCountryCode(context: Context?): String? {
        if (context == null) {
            return null
        }
        return if (!TextUtils.isEmpty(DevPrefs.instance.debugCountryCodePref.get())) {
            DevPrefs.instance.debugCountryCodePref.get()?.uppercase(Locale.US)
        } else {
            getSimCountry(context)
        }
    }

    /**
     * A null location counts as fresh. Example: a timestamp 25 hours old gives 90,000,000 ms, more
     * than 86,400,000, so it is stale.
     */
    private fun isStale(location: LocationInfo?): Boolean {
        return if (location != null) {
            val lastTime = location.timestamp
            System.currentTimeMillis() - lastTime > 24 * 60 * 60 * 1000L
        } else false
    }

    /**
     * Save the location of the current device.
     *
     * @param location the location info.
     */
    @WorkerThread
    private fun persistLocation(location: LocationInfo) {
        SLog.debug(TAG, "saveDeviceLocation() $location")
        // The memory cache is set before the prefs write, so getCachedLocation returns this value
        // even while apply() is still pending.
        cachedLocation = location
        if (prefsEditor == null) {
            if (prefs == null) {
                prefs = LocationPrefs.prefs()
            }
            // The editor is created once and reused by every later save.
            prefsEditor = prefs?.edit()
        }
        prefsEditor?.run {
            putString(KEY_COUNTRY, location.country)
            putString(KEY_PROVINCE, location.province)
            putString(KEY_CITY, location.city)
            putString(KEY_ZONE, location.zone)
            putString(KEY_ADDRESS, location.address)
            // Coordinates are stored as Int to match the getInt reads in getCachedLocation.
            putInt(KEY_LONGITUDE, location.longitude)
            putInt(KEY_LATITUDE, location.latitude)
            if (!TextUtils.isEmpty(location.adCode)) {
                putString(KEY_AD_CODE, location.adCode)
            } else {
                // Writing an empty string, instead of skipping the key, stops an earlier ad code
                // from surviving a save that has none.
                putString(KEY_AD_CODE, "")
            }
            // The stored time is the save time, not location.timestamp, so a location reloaded
            // from prefs is aged from when it was saved.
            putLong(KEY_TIME, System.currentTimeMillis())
            putString(KEY_LANG, location.languageCode)
            putString(KEY_JSON, location.originJson)
            putInt(KEY_LOC_SRC, location.loc_src)
            // Prefs have no double type, so accuracy is narrowed to Float here and widened back on
            // read, losing precision.
            putFloat(KEY_ACCURACY, location.accuracy.toFloat())
            putString(KEY_SSID, location.ssid)
            putInt(KEY_GSP_STATUS, location.gps_st)
            putInt(KEY_GSP_EQUIPMENT, location.gps_sw)
            putInt(KEY_LOCATION_PERMISSION, location.loc_pms)
        }?.apply()
    }

    /**
     * Memory first, then prefs. When nothing was ever saved it still returns a LocationInfo with
     * null strings, zero coordinates and timestamp 0, which isStale treats as more than a day old.
     */
    @WorkerThread
    @JvmStatic
    fun getCachedLocation(context: Context?): LocationInfo? {
        if (context == null) {
            return null
        }
        if (cachedLocation != null) {
            return cachedLocation
        }
        if (prefs == null) {
            prefs = LocationPrefs.prefs()
        }
        // Reached only when LocationPrefs gives no prefs; cachedLocation is null at this point, so
        // null is returned.
        val sp = prefs ?: return cachedLocation
        val location = LocationInfo()
        location.country = sp.getString(KEY_COUNTRY, null)
        location.province = sp.getString(KEY_PROVINCE, null)
        location.city = sp.getString(KEY_CITY, null)
        location.zone = sp.getString(KEY_ZONE, null)
        location.address = sp.getString(KEY_ADDRESS, null)
        location.adCode = sp.getString(KEY_AD_CODE, null)
        location.latitude = sp.getInt(KEY_LATITUDE, 0)
        location.longitude = sp.getInt(KEY_LONGITUDE, 0)
        location.timestamp = sp.getLong(KEY_TIME, 0)
        location.languageCode = sp.getString(KEY_LANG, Locale.ENGLISH.toString())
        location.originJson = sp.getString(KEY_JSON, "")
        location.loc_src = sp.getInt(KEY_LOC_SRC, 0)
        location.accuracy = sp.getFloat(KEY_ACCURACY, 0f).toDouble()
        location.ssid = sp.getString(KEY_SSID, "")
        // -1 stands in for the three int status fields when nothing was saved, separating that
        // case from a stored 0.
        location.gps_st = sp.getInt(KEY_GSP_STATUS, -1)
        location.gps_sw = sp.getInt(KEY_GSP_EQUIPMENT, -1)
        location.loc_pms = sp.getInt(KEY_LOCATION_PERMISSION, -1)
        cachedLocation = location
        SLog.debug(TAG, "getDeviceLocation() $location")
        return location
    }

    @JvmStatic
    fun getIpCountryCode(): String? {
        // Example: in a release build with debugEnabled false the local debug pref is ignored and
        // the server-side value is returned.
        val forceServer: Boolean = isReleaseBuild && !DeviceInfo.debugEnabled
        if (!forceServer && !TextUtils.isEmpty(DevPrefs.instance.debugLocalIpCountryCodePref.get())) {
            DevPrefs.instance.debugLocalIpCountryCodePref.get()?.uppercase(Locale.US)?.let { return it }
        }
        return UserUtil.getUserIpCountryCode()
    }

    @JvmStatic
    fun getLocationCountryCode(context: Context?,  forceServer: Boolean = false): String? {
        // abs() keeps a clock set backwards from blocking logging until the old time comes round
        // again.
        var shouldLog = Math.abs(System.currentTimeMillis() - lastCheckTime) > UPDATE_TIME_OUT
        if (shouldLog) {
            lastCheckTime = System.currentTimeMillis()
        }
        val ignoreDebugOverrides: Boolean = isReleaseBuild && !DeviceInfo.debugEnabled
        var code: String?
        if (forceServer) {
            if (!ignoreDebugOverrides && !TextUtils.isEmpty(DevPrefs.instance.debugCountryCodePref.get())) {
                code = DevPrefs.instance.debugCountryCodePref.get()?.uppercase(Locale.US)
                if (shouldLog && code != null) SLog.warn(TAG, "getLocationCountryCode server debug:$code")
                return code
            }
            code = UserUtil.getUserCountryCode()
            if (!code.isNullOrEmpty()) {
                if (shouldLog) SLog.warn(TAG, "getLocationCountryCode server:$code")
                return code.uppercase(Locale.US)
            }
        }

        // The local debug override returns whatever it holds, and its DEBUG report ignores
        // forceServer, so it is sent even after a server attempt.
        if (!ignoreDebugOverrides && !TextUtils.isEmpty(DevPrefs.instance.debugLocalIpCountryCodePref.get())) {
            code = DevPrefs.instance.debugLocalIpCountryCodePref.get()?.uppercase(Locale.US)
            if (code != null) {
                if (shouldLog) SLog.warn(TAG, "getLocationCountryCode local debug:$code")
                LocationSourceReporter.report(LocationSource.DEBUG)
            }
            return code
        }
        // Example: forceServer false, no overrides, SIM ISO "sg" gives "SG" and a SIM report when
        // it differs from the last one sent.
        code = getCountryCode(context)
        if (!code.isNullOrEmpty()) {
            if (shouldLog) SLog.warn(TAG, "getLocationCountryCode sim:$code")
            // Passing forceServer suppresses the report when the server lookup was tried and gave
            // nothing.
            LocationSourceReporter.report(LocationSource.SIM, forceServer)
            return code.uppercase(Locale.US)
        }
        code = getNetworkCountry(context)
        if (!code.isNullOrEmpty()) {
            if (shouldLog) SLog.warn(TAG, "getLocationCountryCode network:$code")
            LocationSourceReporter.report(LocationSource.NETWORK, forceServer)
            return code.uppercase(Locale.US)
        }
        // The ad code of the last saved location is used as a country code here.
        code = getAdCode()
        if (!code.isNullOrEmpty()) {
            if (shouldLog) SLog.warn(TAG, "getLocationCountryCode location:$code")
            LocationSourceReporter.report(LocationSource.LOCATION, forceServer)
            return code.uppercase(Locale.US)
        }
        code = getPhoneRegionCode()
        if (!code.isNullOrEmpty()) {
            if (shouldLog) SLog.warn(TAG, "getLocationCountryCode phoneCC:$code")
            LocationSourceReporter.report(LocationSource.REGISTER, forceServer)
            return code.uppercase(Locale.US)
        }
        code = getCountryFromLocale(context)
        if (!code.isNullOrEmpty()) {
            if (shouldLog) SLog.warn(TAG, "getLocationCountryCode system:$code")
            LocationSourceReporter.report(LocationSource.LANGUAGE, forceServer)
            return code.uppercase(Locale.US)
        }
        // Reached only when getCountryFromLocale gave an empty string, which is returned as is.
        if (shouldLog) SLog.warn(TAG, "getLocationCountryCode default:$code")
        return code
    }

    /**
     * Work runs on the background dispatcher and the callback is posted to the UI dispatcher; the
     * listener can receive null. Each call creates a new scope that nothing cancels.
     */
    @JvmStatic
    fun requestLocation(forceUpdate: Boolean = false,  listener: LocationInfoCallback? = null) {
        CoroutineScope(AppDispatchers.Background).launch {
            fetchLocation(forceUpdate)
                .let { result ->
                    GlobalScope.launch(AppDispatchers.UI) {
                        listener?.onLocation(result)
                    }
                }
        }
    }

    internal suspend fun fetchLocation(forceUpdate: Boolean): LocationInfo? =
        withContext(AppDispatchers.Background) {
            var location: LocationInfo? = null
            // forceUpdate skips the cache, so location stays null until the fetcher answers.
            if (!forceUpdate) {
                location = getCachedLocation(AppContext.getContext())
                if (location != null && !isStale(location)) {
                    SLog.warn(TAG, "use cache location, location = [$location]")
                    return@withContext location
                }
            }
            // Needs coarse location permission and a foreground app; either missing returns null
            // without touching the cache.
            if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                SLog.warn(TAG, "can't request location with no permission")
                return@withContext null
            } else if (!AppLifecycleManager.isForeground) {
                SLog.warn(TAG, "can't request location in background")
                return@withContext null
            }
            loadLocationService()
            // 0 means Google Play services are available
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContext.getContext()) != ConnectionResult.SUCCESS) {
                SLog.debug(TAG, "google service is unavailable, can't get location info")
            } else {
                SLog.warn(TAG, "google service is available")
                // A null locationService leaves location null here.
                location = locationService?.fetchLocation()
            }
            // Only a non-null result is saved; a null result leaves the earlier cache and prefs as
            // they were.
            if (location != null) {
                SLog.warn(TAG, "save location cache, location = [$location]")
                persistLocation(location)
            } else {
                SLog.warn(TAG, "LocationInfo is null")
            }
            location
        }

    /**
     * Sends a stat only when the winning source differs from the last one sent, so repeated calls
     * with the same source send it once. lastSource lives in memory and starts over with each
     * process.
     */
    private object LocationSourceReporter {
        private var lastSource: Int = LocationSource.DEBUG.source

        fun report(source: LocationSource, serverExecuted: Boolean = false) {
            if (serverExecuted) {
                // We didn't report location source when server has been requested.
                return
            }
            reportSource(source.source)
        }

        private fun reportSource(newSource: Int) {
            if (lastSource != newSource) {
                // The event carries one parameter, localeSource, holding the source's int as a
                // string.
                val params = HashMap<String, String>()
                params["localeSource"] = newSource.toString()
                StatReporter.reportImmediate("05842071", params)
                lastSource = newSource
            }
        }
    }
}
