/*
 * Sets up the web container SDK on a background thread and then, after a delay, an offline web
 * cache, both driven by remote settings. init hands initNimbus to a background task. initNimbus
 * builds a NimbusConfiguration from NimbusConfigProviderImp and from this object, which serves as
 * both the resource callback and the stat reporter. It then initializes DefaultNimbus, adds the
 * URL blacklist and calls initWebCache. initWebCache reports the cache switch, stops if the switch
 * is 0 or the domain list is empty, and otherwise registers WebCacher ten seconds later; at each
 * stage errors are logged and rethrown only in debug environments.
 */
package sg.bigo.stalar.component.webview.nimbus

import android.content.Context
import android.content.MutableContextWrapper
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView

import app.log.Logger

import sg.bigo.common.AppContext
import sg.bigo.core.task.AppExecutors
import sg.bigo.core.task.TaskType
import sg.bigo.mobile.android.nimbus.DefaultNimbus
import sg.bigo.mobile.android.nimbus.NimbusConfiguration
import sg.bigo.mobile.android.nimbus.ResourceCallback
import sg.bigo.mobile.android.nimbus.stat.StatInfo
import sg.bigo.mobile.android.nimbus.stat.StatReporter
import sg.bigo.mobile.android.nimbus.a.WebViewCreator
import sg.bigo.overwall.config.OverwallConfigManager
import sg.bigo.sdk.blivestat.StatisSdk
import sg.bigo.stalar.StartupModes
import sg.bigo.stalar.component.config.MySettings
import sg.bigo.stalar.component.webview.nimbus.config.NimbusConfigProviderImp
import sg.bigo.stalar.getAccountIdAsLong
import sg.bigo.stalar.appName
import sg.bigo.stalar.statistics.StatReporter as EventReporter
import sg.bigo.stalar.util.GsonUtil
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.location.LocationUtils
import sg.bigo.mobile.android.nimbus.utils.LogManager
import sg.bigo.web.base.NimbusLogAdapter
import sg.bigo.webcache.WebCacher
import sg.bigo.webcache.cache.CacheConfig

object NimbusSDKInitManager : ResourceCallback, StatReporter {
    private const val TAG = "NimbusSDKInitHelper"
    /**
     * Created lazily, so the provider and its whitelist and blacklist parsing are built on first
     * use from either init path.
     */
    private val nimbusConfigProvider by lazy {
        NimbusConfigProviderImp()
    }

    /**
     * Only a failure while submitting the task reaches this catch; exceptions thrown inside
     * initNimbus are handled there.
     */
    fun init(context: Context) {
        try {
            AppExecutors.get().execute(TaskType.BACKGROUND, Runnable { initNimbus(context) })
        } catch (e: Throwable) {
            SLog.e(TAG, "failed: " + e.message, e)
            // Debug environments see the failure as a crash, while release environments only log
            // it; the same pattern repeats in initNimbus and initWebCache.
            if (nimbusConfigProvider.isDebug) {
                throw e
            }
        }
    }

    fun initNimbus(context: Context) {
        try {
            val builder: NimbusConfiguration.Builder = NimbusConfiguration.Builder(context)
            builder.setDebug(nimbusConfigProvider.isDebug)
            builder.setCallback(this)
            LogManager.logger = NimbusLogAdapter()
            // Passing this object as the reporter routes SDK stat events to report(); the StatInfo
            // is built once, here.
            builder.setReporter(this, buildStatInfo(context))
            builder.setExactHostMatch(true)
            builder.addWhiteList(nimbusConfigProvider.whiteList)
            builder.setExecutor(
                AppExecutors.get()
                    .backgroundExecutor()
            )

            builder.setAsyncLoadEnabled(nimbusConfigProvider.isAsyncLoad)
            builder.setResourceCacheEnabled(nimbusConfigProvider.isResourceCache)

            // When the flag is set, each WebView the SDK creates from this creator wraps the
            // application context in a MutableContextWrapper, whose base context can be replaced
            // later.
            if (nimbusConfigProvider.isEmptyKeyFlag) {
                builder.setCreator(object : WebViewCreator {
                    override fun create(): WebView {
                        return WebView(MutableContextWrapper(AppContext.getContext()))
                    }
                })
            }
            val configuration: NimbusConfiguration = builder.build()
            // The blacklist goes to DefaultNimbus after initialization rather than through the
            // builder; the spread operator turns the list into varargs.
            DefaultNimbus.initialize(configuration)
            //init blackList
            DefaultNimbus.addUrlBlackList(
                *nimbusConfigProvider.blackList.toTypedArray()
            )

            //init web cache for offline
            initWebCache(context)

        } catch (e: Throwable) {
            SLog.e(TAG, "failed: " + e.message, e)
            if (nimbusConfigProvider.isDebug) {
                throw e
            }
        }
    }

    private fun initWebCache(context: Context) {
        try {
            // The setting is converted to Int; 0 turns the cache off, and any other value
            // continues to the domain check.
            val cacheSwitch: Int = MySettings.webCacheSwitch.toInt()
            // The remote webview switch is read only for this report; if the manager or its config
            // is null, the report records 0.
            reportCacheSwitch(OverwallConfigManager.instance()?.getWebviewConfig(82, -1)?.getSwitch(), cacheSwitch)
            SLog.warn(TAG, "getWebCacheSwitch = $cacheSwitch")
            if (cacheSwitch == 0) {
                SLog.warn(TAG, "WebView cache offline close by cloud config...")
                return
            }
            val domains: List<String> = parseCloudSetting()
            if (domains.isEmpty()) {
                SLog.warn(TAG, "WebView cache offline get empty config, close...")
                return
            }
            SLog.warn(TAG, "WebView cache offline open and init now...")
            // Registration is delayed by 10 000 ms; isEnabled is read from StartupModes when the
            // task runs, not now, and the domains list is captured at this point.
            AppExecutors.get().schedule(TaskType.BACKGROUND, 10 * 1000L, Runnable {
                WebCacher.instance.apply {
                    isEnabled = StartupModes.isWebCacheEnabled()
                    register(context, 82, createCacheConfig(domains))
                }
            })
        } catch (e: Throwable) {
            SLog.e(TAG, "failed: " + e.message, e)
            if (nimbusConfigProvider.isDebug) {
                throw e
            }
        }
    }

    /**
     * get cloud config(setting)
     */
    private fun parseCloudSetting(): List<String> {
        val configRaw: String = MySettings.webCacheConfig
        SLog.warn(TAG, "parseCloudSetting get webview cache config: $configRaw")
        // The setting must be a JSON array of strings. An empty setting, a null parse result or a
        // parse exception all return this empty list, which makes initWebCache skip the cache.
        var domains: ArrayList<String> = ArrayList<String>()
        try {
            if (!TextUtils.isEmpty(configRaw)) {
                domains = GsonUtil.fromJsonToArrayList(configRaw, String::class.java) ?: domains
            }
        } catch (e: Exception) {
            SLog.e(TAG, "parseWebviewCacheConfig error: $e")
        }
        return domains
    }

    /**
     * The returned config is always marked enabled; whether caching actually happens also depends
     * on the isEnabled value that initWebCache sets before register.
     */
    private fun createCacheConfig(domains: List<String>): CacheConfig {
        return CacheConfig.builder().apply {
            setEnabled(true)
            setDomains(domains)
        }.build()
    }

    /**
     * The uid is given as a lambda, so the account id is read whenever the SDK calls it and is not
     * fixed at build time.
     */
    private fun buildStatInfo(context: Context): StatInfo {
        return StatInfo.Builder().run {
            setOs(Build.VERSION.RELEASE)
            setVersion(AppContext.getVersionName())
            setCountryCode(LocationUtils.getLocationCountryCode(AppContext.getContext()) ?: "")
            setMobile(Build.MODEL)
            setAppName(appName)
            setUid { getAccountIdAsLong().toString() }
            // The first three characters of the SIM operator string are the MCC and the next two
            // the MNC. For example, "46001" gives MCC "460" and MNC "01", a four-character string
            // gives an MCC and an empty MNC, and null gives both empty.
            val operator = LocationUtils.getSimOperator(context)
            if (operator != null && operator.length >= 3) {
                setMcc(operator.substring(0, 3))
            } else {
                setMcc("")
            }
            if (operator != null && operator.length >= 5) {
                setMnc(operator.substring(3, 5))
            } else {
                setMnc("")
            }
            build()
        }
    }

    /**
     * The SDK calls this when a page's JS access is denied; the call is only logged.
     */
    override fun onEvent(url: String, method: String) {
        Logger.error(TAG, "onJSAccessDeny,url: $url,method: $method")
    }

    override fun report(eventId: String, params: Map<String, String>) {
        Logger.info(TAG, "report WebView sdk event: $eventId, params: $params")
        // SDK events are forwarded to StatisSdk unchanged.
        StatisSdk.getInstance().reportEvent(eventId, params)
    }

    /**
     * Records the cache switch values seen at startup, together with a timestamp, through the
     * app's own event reporter.
     */
    private fun reportCacheSwitch(overwall: Int?, enableCache: Int) {
        val mapParams = HashMap<String, String>()
        mapParams["action"] = "102"
        mapParams["platform"] = "Android"
        mapParams["time"] = System.currentTimeMillis().toString()
        mapParams["overwall"] = (overwall ?: 0).toString()
        mapParams["enable_cache"] = enableCache.toString()
        EventReporter.reportEvent("", mapParams)
    }
}
