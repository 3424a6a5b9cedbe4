/*
 * Configures the web SDK from a WebViewHost. initSdk stores the host and then, in order, sets
 * debug mode, the whitelist switch and deny listener, the white and black lists, the report
 * config, domain replacement and the report forwarder, and finally reports action 101.
 * hostEnvironment stays in place afterwards, and ReportConfigProvider and ReportForwarder read it
 * each time they report. getSdkConfig falls back to WebViewConfig.DEFAULT when the host supplies
 * no config.
 */
package sg.bigo.stalar.component.webview

import sg.bigo.common.AppContext
import sg.bigo.common.CollectionUtils
import sg.bigo.stalar.statistics.StatReporter
import sg.bigo.stalar.util.SLog
import sg.bigo.web.WebViewSDK
import sg.bigo.web.callback.DomainWhitelist
import sg.bigo.web.report.ReportInfo

object WebViewSdkManager {

    private var hostEnvironment: WebViewHost? = null
    /**
     * Only a non-null config stays cached. Once one is set, a later initSdk with a different host
     * still uses the first config.
     */
    private var cachedSdkConfig: WebViewConfig? = null
    private var enableReplace: Boolean = false

    fun getHostEnvironment(): WebViewHost? = hostEnvironment

    private fun reportAction101() {
        val reportMap = HashMap<String, String>().apply {
            put("action", "101")
            put("platform", "Android")
            put("time", System.currentTimeMillis().toString())
        }
        // The event id is empty; the action code is carried inside the map.
        StatReporter.reportEvent("", reportMap)
    }

    private fun initDomain() {
        // Reads getSdkConfig, so it must run after hostEnvironment is set.
        enableReplace = getSdkConfig().enableReplaceDomain
        WebViewSDK.INSTANC.setEnableReplace(enableReplace)
        SLog.warn("DDAI_WebViewSDKManager", "initDomain enableReplace:$enableReplace")
    }

    /**
     * Sends the same map shape as action 101 but with action "103"; callers decide when to send
     * it.
     */
    fun reportAction103() {
        val reportMap = HashMap<String, String>().apply {
            put("action", "103")
            put("platform", "Android")
            put("time", System.currentTimeMillis().toString())
        }
        StatReporter.reportEvent("", reportMap)
    }

    fun getSdkConfig(): WebViewConfig {
        cachedSdkConfig?.let { return it }
        val sdkConfig = hostEnvironment?.sdkConfig

        // Null is stored when the host has no config, so the next call reads the host again rather
        // than keeping DEFAULT.
        cachedSdkConfig = sdkConfig
        return sdkConfig ?: WebViewConfig.DEFAULT
    }

    fun initSdk(host: WebViewHost?) {

        SLog.warn("DDAI_WebViewSDKManager", "initSDK")

        // Must be set before getSdkConfig and the report setup below, because both read it.
        hostEnvironment = host

        //debug开关
        WebViewSDK.INSTANC.setDebug(hostEnvironment?.isDebug ?: false)

        val sdkConfig = getSdkConfig()

        //总开关
        SLog.warn("DDAI_WebViewSDKManager", "sdk allSwitch: ${sdkConfig.allSwitch}")
        DomainWhitelist.getInstance().setEnabled(sdkConfig.allSwitch)
        DomainWhitelist.getInstance().addListener(JsAccessDenyListener)


        applySdkConfig(sdkConfig)

        //处理mccMnc
        val mccMnc: String? = hostEnvironment?.mccMnc
        // The first three characters become mcc and characters four and five become mnc. For
        // "46001" that gives "460" and "01". "4600" gives "460" and "". Anything shorter than
        // three characters leaves both empty, and characters after the fifth are ignored.
        val mcc = if (mccMnc != null && mccMnc.length >= 3) mccMnc.substring(0, 3) else ""
        val mnc = if (mccMnc != null && mccMnc.length >= 5) mccMnc.substring(3, 5) else ""
        //设置报表配置
        val reportConfig = ReportInfo.create().apply {
            setAppName("Stalar")
            setOs(android.os.Build.VERSION.RELEASE)
            setVersion(AppContext.getVersionName())
            setCountryCode(hostEnvironment?.countryCode ?: "")
            setMcc(mcc)
            setMnc(mnc)
            setMobile(android.os.Build.MODEL)
            //todo 位置如何处理？
            val longitude = hostEnvironment?.longitude
            val latitude = hostEnvironment?.latitude
            // Both values are non-null Doubles in WebViewHost, so they are null only when there is
            // no host. In that case no position is set. Otherwise the position is
            // "longitude,latitude", for example "103.8,1.35".
            if (longitude != null && latitude != null) {
                setPosition("$longitude,$latitude")
            }
        }


        // The provider reads the host each time a report is built, not once here.
        reportConfig.setExtraProvider(ReportConfigProvider())

        WebViewSDK.INSTANC.setReportConfig(reportConfig)

        //域名替换开关
        initDomain()

        //监听上报
        WebViewSDK.INSTANC.setReporter(ReportForwarder())

        //初始化SDK成功的
        reportAction101()
    }

    /**
     * Public so lists can be added after initSdk. The shown calls only add to the SDK lists and
     * never clear them. A non-null list is logged even when it is empty, but only a non-empty list
     * is passed on.
     */
    fun applySdkConfig(sdkConfig: WebViewConfig) {
        //添加域名白名单
        val whiteUrls: MutableList<String>? = sdkConfig.whiteUrls
        if (whiteUrls != null) {
            SLog.warn("DDAI_WebViewSDKManager", "sdk white urls: $whiteUrls")

            if (!CollectionUtils.isEmpty(whiteUrls)) {
                WebViewSDK.INSTANC.addWhiteList(whiteUrls)
            }
        }

        //添加域名黑名单
        val blackUrls: MutableList<String>? = sdkConfig.blackUrls
        if (blackUrls != null) {
            SLog.warn("DDAI_WebViewSDKManager", "sdk black urls: $blackUrls")

            if (!CollectionUtils.isEmpty(blackUrls)) {
                WebViewSDK.INSTANC.addBlackList(blackUrls)
            }
        }
    }

    /**
     * Passes the map straight to the SDK; the replacement switch is set separately in initDomain.
     */
    fun applyDomainMapping(domainMap: HashMap<String, String>) {
        WebViewSDK.INSTANC.setReplaceMapping(domainMap)
    }
}
