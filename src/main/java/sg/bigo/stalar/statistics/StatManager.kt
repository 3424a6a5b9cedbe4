/*
 * Initialises StatisSdk once per process, then keeps the SDK told about foreground changes and
 * report outcomes. init runs setupSdk under a lock. setupSdk records the first-launch flag,
 * prepares the channel, configures the SDK with StatConfig and registers activity callbacks. The
 * callbacks share activeCount to detect entering and leaving the foreground. StatNetChannel marks
 * the statistics net channel per report, and reportCampaign and reportUser later resend log-extra
 * keys first filled by addDeviceParams.
 */
package sg.bigo.stalar.statistics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.util.SparseArray
import androidx.annotation.MainThread
import sg.bigo.common.AppContext
import sg.bigo.common.ProcessUtils
import sg.bigo.liboverwall.NetChanWrapper
import sg.bigo.sdk.blivestat.StatEventListener
import sg.bigo.sdk.blivestat.StatisSdk
import sg.bigo.sdk.blivestat.ad.BaseConfig
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.FlagRegistry
import sg.bigo.stalar.StartupModes
import sg.bigo.stalar.getAccountId
import sg.bigo.stalar.getAccountIdAsLong
import sg.bigo.stalar.getAccountOpenId
import sg.bigo.stalar.appPackageName
import sg.bigo.stalar.appVersionCode
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.ad.AdUtil
import sg.bigo.stalar.component.account.AccountManager
import sg.bigo.stalar.component.sp.AppPrefs
import sg.bigo.stalar.component.sp.UserPrefs
import sg.bigo.stalar.device.DeviceIdUtils
import sg.bigo.stalar.lifecycle.AppLifecycleManager
import sg.bigo.stalar.util.AppsFlyerUtil
import sg.bigo.stalar.util.ChannelUtil
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.UserUtil
import sg.bigo.stalar.util.location.LocationUtils

/**
 * Sets up the statistics SDK and the common parameters attached to its reports.
 */
object StatManager {


    /**
     * True only when the build is neither a release nor an inner build. The result feeds
     * setDebugMode and StatDeviceInfo.isDebug.
     */
    private fun isReportEnabled(): Boolean {
        return !(isReleaseBuild || StartupModes.isInnerBuild())
    }

    private var initialized = false
    /**
     * Counts activities resumed but not yet paused. It changes only in the lifecycle callbacks.
     */
    private var activeCount = 0
    /**
     * Set once in setupSdk. StatConfig.getExtraParams reads it as first_launch.
     */
    private var firstLaunch = false
    private val lock = Any()

    /**
     * The unlocked check skips the lock after the first run, and the recheck inside keeps setupSdk
     * to one run when callers race. initialized is set only after setupSdk returns, so an
     * exception leaves it false and the next init tries again.
     */
    @MainThread
    fun init() {
        if (initialized) return
        synchronized(lock) {
            if (!initialized) {
                setupSdk()
                initialized = true
            }
        }
    }

    fun isInitialized() = initialized

    private fun setupSdk() {
        // This must run before the version is saved on the next line. A stored version of 0 with
        // an empty account id means first launch, as on a fresh install. Later processes read a
        // non-zero version and get false.
        firstLaunch = AppPrefs.appVersionCode == 0 && TextUtils.isEmpty(getAccountId())
        AppPrefs.appVersionCode = appVersionCode
        // Runs before initSdk, whose StatDeviceInfo returns ChannelUtil.getChannel().
        ChannelUtil.initChannel(AppContext.getContext())
        initSdk(ProcessUtils.getCurrentProcessName() ?: "")
        // Callbacks are registered only when the application context is an Application. Otherwise
        // the SDK only ever gets the state pushed below.
        when (val context = AppContext.getContext().applicationContext) {
            is Application -> context.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
        // Activities resumed before registration never reach the callbacks, so the current state
        // is pushed once here.
        if (AppLifecycleManager.isForeground) {
            StatisSdk.getInstance().onAppForegroundChanged(true)
        } else {
            StatisSdk.getInstance().onAppForegroundChanged(false)
        }
        SLog.debugShort("BLiveStaticManager", "statis init success")
    }

    private val lifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {


            // Foreground false is sent only when the count falls to zero, and true only when it
            // rises to one. Switching from activity A to B pauses A before resuming B, so the
            // count goes 1, 0, 1 and both changes are sent.
            override fun onActivityPaused(activity: Activity) {
                activeCount--
                StatisSdk.getInstance().onPause()
                if (activeCount == 0) {
                    StatisSdk.getInstance().onAppForegroundChanged(false)
                }
            }

            override fun onActivityResumed(activity: Activity) {
                activeCount++
                StatisSdk.getInstance().onResume(activity.javaClass.simpleName)
                if (activeCount == 1) {
                    StatisSdk.getInstance().onAppForegroundChanged(true)
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

            override fun onActivityDestroyed(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {

            }

        }

    class StatNetChannel : StatEventListener {
        override fun onEventReported(
            eventType: Int,
            params: MutableList<Pair<String, Long>>?,
            statusCode: Int,
            eventName: String?,
            timestamp: Long,
            retryCode: Int,
            message: String?,
            resCode: Int
        ) {
            // Only status 200 marks success for StatisticsNetChan; any other code marks failure.
            if (statusCode == 200) {
                NetChanWrapper.getInstance().markSuccess("StatisticsNetChan")
            } else {
                NetChanWrapper.getInstance().markFailure("StatisticsNetChan")
            }
        }

        override fun onEventDetailed(
            eventType: Int,
            params: MutableList<Pair<String, Long>>?,
            statusCode: Int,
            eventName: String?,
            timestamp: Long,
            retryCode: Int,
            message: String?,
            resCode: Int
        ) {
            // Marks failure for every detailed event, whatever its statusCode.
            NetChanWrapper.getInstance().markFailure("StatisticsNetChan")
        }

        override fun onEventBatch(eventType: Int, params: MutableList<Pair<String, Long>>?) {

        }

    }

    class StatLogger : sg.bigo.sdk.blivestat.log.Logger {
        override fun warn(tag: String?, msg: String?) {
            SLog.warning(tag, msg)
        }

        override fun info(tag: String?, msg: String?) {
            // The SDK's info level is logged at verbose.
            SLog.verbose(tag, msg)
        }

        override fun debug(tag: String?, msg: String?) {
            SLog.debugShort(tag, msg)
        }

        override fun error(tag: String?, msg: String?) {
            SLog.error(tag, msg)
        }
    }

    class StatConfig() : BaseConfig() {
        class StatDeviceInfo() : sg.bigo.sdk.blivestat.ad.AppInfoBase() {
            /**
             * Latitude and longitude fall back to 0 when no location is cached.
             */
            override fun getLatitude() =
                LocationUtils.getCachedLocation(AppContext.getContext())?.latitude ?: 0

            override fun getAppChannel(): String = ChannelUtil.getChannel()

            override fun getAdvertisingId(): String {
                return AdUtil.getAdId()
            }

            override fun getAppsflyerId() = AppsFlyerUtil.getUid()

            override fun getCountryCode() =
                LocationUtils.getLocationCountryCode(AppContext.getContext(), true) ?: ""

            override fun isDebug() = isReportEnabled()

            override fun getHdid() = DeviceInfo.getDeviceId()

            override fun getLinkType(): String = ""

            override fun getLongitude() =
                LocationUtils.getCachedLocation(AppContext.getContext())?.longitude ?: 0

            override fun getMac(): String = ""

            override fun getUid(): Int = 0

            override fun getUid64() = getAccountIdAsLong()

            override fun getUserId(): String = ""

            /**
             * Returns the same device id as getHdid.
             */
            override fun getAppKey() = DeviceInfo.getDeviceId()

            override fun getUserType(): String = ""
        }

        override fun getAppInfo(): sg.bigo.sdk.blivestat.ad.AppInfo = StatDeviceInfo()

        override fun getStatListener(): sg.bigo.sdk.blivestat.log.Logger = StatLogger()

        override fun getEventSink(): sg.bigo.sdk.blivestat.ad.RetryPolicy? = null

        override fun getNetConfig(): sg.bigo.sdk.blivestat.ad.Listener? = null

        /**
         * Built fresh on each call, so first_launch reflects firstLaunch at that moment.
         * FlagRegistry adds its entries after the two fixed keys.
         */
        override fun getExtraParams(): Map<String, String> {
            val params = HashMap<String, String>()
            params["package_name"] = appPackageName
            params["first_launch"] = if (firstLaunch) "1" else "0"
            FlagRegistry.exportTo(params)
            return params
        }

        override fun getSparseTags(): SparseArray<SparseArray<Set<String>>>? = null

    }




    private fun initSdk(processName: String) {
        // initConfig runs before the other StatisSdk calls here. It gets 82 as the id and an empty
        // process name when none is known.
        StatisSdk.getInstance().initConfig(AppContext.getContext(), StatConfig(), 82, processName)
        StatisSdk.getInstance().setDebugMode(isReportEnabled())
        StatisSdk.getInstance().getTracker(AppContext.getContext()).setSendUrl(1, "https://stats.report.example/y.gif")
        StatisSdk.getInstance().getTracker(AppContext.getContext()).setAppName("Stalar-Android")
        StatisSdk.getInstance().registerCallback(StatNetChannel())
        val logExtra = HashMap<String, String>()
        addDeviceParams(logExtra)
        StatisSdk.getInstance().setLogExtra(logExtra, true)
    }

    private fun addDeviceParams(params: HashMap<String, String>) {
        val countryCode = LocationUtils.getCountryCode(AppContext.getContext()) ?: ""
        // User info is read only while the account cookie is valid. When the cookie is invalid, or
        // when userFrom is null, login_status is "0".
        val userInfo =
            if (AccountManager.isCookieValid()) UserPrefs.getCachedUserInfo() else null
        val loginStatus = userInfo?.userFrom?.toString() ?: "0"
        params["sim_cc"] = countryCode
        params["phone_country"] = LocationUtils.getLocationCountryCode(AppContext.getContext()) ?: ""
        params["campaign"] = AppsFlyerUtil.getCampaign()
        params["pid"] = AppsFlyerUtil.getPid()
        params[""] = AppsFlyerUtil.getAfAd()
        params["open_id"] = getAccountOpenId() ?: ""
        params["userid"] = AccountManager.getImoUserId() ?: ""
        params["login_status"] = loginStatus
        params["select_language"] = UserUtil.getLanguage()
        params["android_id"] = DeviceIdUtils.getAndroidId(AppContext.getContext()) ?: ""
        params["entry_type"] = ""
    }

    /**
     * Sends only these three values, under the same keys addDeviceParams fills, with the same true
     * flag.
     */
    fun reportCampaign(pid: String, campaign: String, afAd: String) {
        val logExtra = HashMap<String, String>()
        logExtra["pid"] = pid
        logExtra["campaign"] = campaign
        logExtra[""] = afAd
        StatisSdk.getInstance().setLogExtra(logExtra, true)
    }

    /**
     * Null ids are sent as empty strings under the userid and open_id keys that addDeviceParams
     * also sets.
     */
    fun reportUser(userId: String?, openId: String?) {
        val logExtra = HashMap<String, String>()
        logExtra["userid"] = userId ?: ""
        logExtra["open_id"] = openId ?: ""
        StatisSdk.getInstance().setLogExtra(logExtra, true)
    }

}
