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
import sg.bigo.liboverwall.b_2
import sg.bigo.sdk.blivestat.BLiveStatisSDK
import sg.bigo.sdk.blivestat.f
import sg.bigo.sdk.blivestat.ad.a_2
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.FlagRegistry
import sg.bigo.stalar.StartupModes
import sg.bigo.stalar.getAccountId
import sg.bigo.stalar.getAccountIdAsLong
import sg.bigo.stalar.getAccountToken
import sg.bigo.stalar.getAppPackageName
import sg.bigo.stalar.getAppVersionCode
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


    private fun isReportEnabled(): Boolean {
        return !(isReleaseBuild || StartupModes.isModeThree())
    }

    private var initialized = false
    private var activeCount = 0
    private var firstLaunch = false
    private val lock = Any()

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
        firstLaunch = AppPrefs.getAppVersionCode2() == 0 && TextUtils.isEmpty(getAccountId())
        AppPrefs.setAppVersionCode(getAppVersionCode())
        ChannelUtil.initChannel(AppContext.getContext())
        initSdk(ProcessUtils.getCurrentProcessName() ?: "")
        when (val context = AppContext.getContext().applicationContext) {
            is Application -> context.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
        if (AppLifecycleManager.isForeground()) {
            BLiveStatisSDK.instance().z(true)
        } else {
            BLiveStatisSDK.instance().z(false)
        }
        SLog.debugShort("BLiveStaticManager", "statis init success")
    }

    private val lifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {


            override fun onActivityPaused(activity: Activity) {
                activeCount--
                BLiveStatisSDK.instance().v()
                if (activeCount == 0) {
                    BLiveStatisSDK.instance().z(false)
                }
            }

            override fun onActivityResumed(activity: Activity) {
                activeCount++
                BLiveStatisSDK.instance().z(activity.javaClass.simpleName)
                if (activeCount == 1) {
                    BLiveStatisSDK.instance().z(true)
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

    class StatNetChannel : f {
        override fun y(
            eventType: Int,
            params: MutableList<Pair<String, Long>>?,
            statusCode: Int,
            eventName: String?,
            timestamp: Long,
            retryCode: Int,
            message: String?,
            resCode: Int
        ) {
            if (statusCode == 200) {
                b_2.x().y("StatisticsNetChan")
            } else {
                b_2.x().z("StatisticsNetChan")
            }
        }

        override fun z(
            eventType: Int,
            params: MutableList<Pair<String, Long>>?,
            statusCode: Int,
            eventName: String?,
            timestamp: Long,
            retryCode: Int,
            message: String?,
            resCode: Int
        ) {
            b_2.x().z("StatisticsNetChan")
        }

        override fun z(eventType: Int, params: MutableList<Pair<String, Long>>?) {

        }

    }

    class StatLogger : sg.bigo.sdk.blivestat.l.y {
        override fun w(tag: String?, msg: String?) {
            SLog.warning(tag, msg)
        }

        override fun x(tag: String?, msg: String?) {
            SLog.verbose(tag, msg)
        }

        override fun y(tag: String?, msg: String?) {
            SLog.debugShort(tag, msg)
        }

        override fun z(tag: String?, msg: String?) {
            SLog.error(tag, msg)
        }
    }

    class StatConfig() : a_2() {
        class StatDeviceInfo() : sg.bigo.sdk.blivestat.j.z() {
            override fun getLatitude() =
                LocationUtils.getCachedLocation(AppContext.getContext())?.latitude ?: 0

            override fun getAppChannel(): String = ChannelUtil.getChannelName()

            override fun getAdvertisingId(): String {
                return AdUtil.getAdId()
            }

            override fun getAppsflyerId() = AppsFlyerUtil.getUid()

            override fun getCountryCode() =
                LocationUtils.getLocationCountryCode(AppContext.getContext(), true) ?: ""

            override fun isDebug() = isReportEnabled()

            override fun getHdid() = sg.bigo.stalar.getDeviceId()

            override fun getLinkType(): String = ""

            override fun getLongitude() =
                LocationUtils.getCachedLocation(AppContext.getContext())?.longitude ?: 0

            override fun getMac(): String = ""

            override fun getUid(): Int = 0

            override fun getUid64() = getAccountIdAsLong()

            override fun getUserId(): String = ""

            override fun y() = DeviceInfo.getDeviceId()

            override fun getUserType(): String = ""
        }

        override fun u(): sg.bigo.sdk.blivestat.j.x_2 = StatDeviceInfo()

        override fun x(): sg.bigo.sdk.blivestat.l.y = StatLogger()

        override fun z(): sg.bigo.sdk.blivestat.j.w_2? = null

        override fun v(): sg.bigo.sdk.blivestat.j.y? = null

        override fun w(): Map<String, String> {
            val params = HashMap<String, String>()
            params["package_name"] = getAppPackageName()
            params["first_launch"] = if (firstLaunch) "1" else "0"
            FlagRegistry.exportTo(params)
            return params
        }

        override fun y(): SparseArray<SparseArray<Set<String>>>? = null

    }




    private fun initSdk(processName: String) {
        BLiveStatisSDK.instance().z(AppContext.getContext(), StatConfig(), 82, processName)
        BLiveStatisSDK.instance().x(isReportEnabled())
        BLiveStatisSDK.instance().z(AppContext.getContext()).z(1, "https://stats.report.example/y.gif")
        BLiveStatisSDK.instance().z(AppContext.getContext()).z("Stalar-Android")
        BLiveStatisSDK.instance().z(StatNetChannel())
        val logExtra = HashMap<String, String>()
        addDeviceParams(logExtra)
        BLiveStatisSDK.instance().z(logExtra, true)
    }

    private fun addDeviceParams(params: HashMap<String, String>) {
        val countryCode = LocationUtils.getCountryCode(AppContext.getContext()) ?: ""
        val userInfo =
            if (AccountManager.isCookieValid()) UserPrefs.getCachedUserInfo() else null
        val loginStatus = userInfo?.getUserFrom()?.toString() ?: "0"
        params["sim_cc"] = countryCode
        params["phone_country"] = LocationUtils.getLocationCountryCode(AppContext.getContext()) ?: ""
        params["campaign"] = AppsFlyerUtil.getCampaign()
        params["pid"] = AppsFlyerUtil.getPid()
        params[""] = AppsFlyerUtil.getAfAd()
        params["open_id"] = getAccountToken() ?: ""
        params["userid"] = AccountManager.getImoUserId2() ?: ""
        params["login_status"] = loginStatus
        params["select_language"] = UserUtil.getLanguage()
        params["android_id"] = DeviceIdUtils.getAndroidId(AppContext.getContext()) ?: ""
        params["entry_type"] = ""
    }

    fun reportCampaign(pid: String, campaign: String, afAd: String) {
        val logExtra = HashMap<String, String>()
        logExtra["pid"] = pid
        logExtra["campaign"] = campaign
        logExtra[""] = afAd
        BLiveStatisSDK.instance().z(logExtra, true)
    }

    fun reportUser(userId: String?, openId: String?) {
        val logExtra = HashMap<String, String>()
        logExtra["userid"] = userId ?: ""
        logExtra["open_id"] = openId ?: ""
        BLiveStatisSDK.instance().z(logExtra, true)
    }

}
