/*
 * Keeps the app's host mappings in step with the overwall domain-fronting config. initConfig
 * registers an update listener and a cache-load listener, and each event schedules
 * ConfigUpdateTask on a background executor. The task rebuilds the host map from the first
 * alternative URL of each key and pushes it to HostRewriter, the WebView layer and Nimbus; it also
 * hands domain-fronting pairs to HostMapRegistry and picks the stats report URL. replaceHost then
 * rewrites URLs through HostRewriter, so its result depends on whichever update ran last.
 */
package sg.bigo.stalar.http

import android.util.Pair
import java.util.Random
import java.util.function.Consumer
import sg.bigo.bigohttp.hostrewrite.HostRewriter
import sg.bigo.bigohttp.metrics.HostMapRegistry
import sg.bigo.common.AppContext
import sg.bigo.core.task.AppExecutors
import sg.bigo.core.task.TaskType
import sg.bigo.mobile.android.nimbus.DefaultNimbus
import sg.bigo.overwall.config.IDomainFronting
import sg.bigo.overwall.config.IDomainFrontingConfig
import sg.bigo.overwall.config.IOverwallCacheListener
import sg.bigo.overwall.config.IOverwallUpdateListener
import sg.bigo.overwall.config.OverwallConfigManager
import sg.bigo.sdk.blivestat.StatisSdk
import sg.bigo.stalar.component.config.SettingsLoader
import sg.bigo.stalar.component.webview.WebViewSdkManager
import sg.bigo.stalar.util.SLog
import app.settings.SettingsManager

object HostReplace {
    /**
     * The task runs on a BACKGROUND executor rather than in the listener callback, and any
     * Throwable goes to InitErrorHandler instead of propagating out of the executor task.
     */
    private fun scheduleInit() {
        AppExecutors.get().execute(TaskType.BACKGROUND) {
            try { ConfigUpdateTask.run() } catch (e: Throwable) { InitErrorHandler.accept(e) }
        }
    }

    /**
     * Reassigned to a freshly built map on each update rather than cleared and refilled.
     */
    private var hostMap: HashMap<String, String> = HashMap()
    private var domainFrontingMap: HashMap<String, Pair<String, String>> = HashMap()

    @JvmStatic
    fun initConfig() {
        SLog.warn("log-init", "HostReplace#initConfig")
        // Both listeners use 82, the same id ConfigUpdateTask passes to getDomainFrontingConfig.
        // If instance() returns null, nothing is registered and no update is ever scheduled from
        // here.
        OverwallConfigManager.instance()?.addUpdateListener(82, object : IOverwallUpdateListener {
            override fun onUpdate(segment: Int, index: Int) {
                SLog.errorWithThrowable("HostReplace", "overwall updateListener called", null)
                scheduleInit()
            }
        })
        OverwallConfigManager.instance()?.addCacheLoadListener(82, object : IOverwallCacheListener() {
            override fun onCacheLoaded() {
                SLog.errorWithThrowable("HostReplace", "overwall cacheListener called", null)
                scheduleInit()
            }
        })
    }

    /**
     * Null and empty URLs are returned as they are without calling HostRewriter; any other URL is
     * rewritten with the map from the latest update.
     */
    fun replaceHost(originUrl: String?): String? {
        if (originUrl == null || originUrl.isEmpty())
            return originUrl
        return HostRewriter.rewriteHost(originUrl)
    }

    private fun setFrontingMap(map: Map<String, Pair<String, String>>) {

    }

    /**
     * 在后台读取overwall配置并更新各处的host映射
     */
    private object ConfigUpdateTask : Runnable {
        /**
         * Every event rebuilds all mappings from scratch; when the config is null the task only
         * logs, so the previous mappings stay in effect.
         */
        override fun run() {
            val overwallConfig: IDomainFrontingConfig? = OverwallConfigManager.instance()
                    ?.getDomainFrontingConfig(82, -1)
            if (overwallConfig != null) {
                val alterUrls: Map<String, ArrayList<String>> =
                        overwallConfig.allCommonAlterUrls
                SLog.warn("HostReplace", "alterUrls: $alterUrls")
                val domainFrontingUrls = overwallConfig.allCommonDomainFronting
                SLog.warn("HostReplace", "domainFrontingUrls: $domainFrontingUrls")
                val hostMap = HashMap<String, String>()
                // Only the first alternative per key is used, and keys with a null or empty list
                // are dropped. For example, "api" -> ["h1", "h2"] becomes "api" -> "h1".
                for ((key, value) in alterUrls) {
                    if (value != null && value.size > 0) {
                        hostMap[key] = value[0]
                    }
                }

                // The field is set before HostRewriter receives the same map instance.
                HostReplace.hostMap = hostMap
                HostRewriter.setHostMap(hostMap)
                // LinkedHashMap keeps the config's key order; each key maps to (domain, host) of
                // its first fronting entry.
                val domainFrontingMap = LinkedHashMap<String, Pair<String, String>>()
                for ((key, value) in domainFrontingUrls) {
                    if (value != null && value.size > 0) {
                        domainFrontingMap[key] = Pair(value[0].domain, value[0].host)
                    }
                }
                SLog.warn("HostReplace", "domainFrontingMap: $domainFrontingMap")
                setFrontingMap(domainFrontingMap)
                // 把domainFronting相关配置同步到HostMapRegistry
                HostMapRegistry.setOverrideHosts(domainFrontingMap)
                // A list of 3 URLs gives nextInt(3), which returns 0..2, so each URL is equally
                // likely on each update. A missing or empty list falls back to a fixed default URL
                // and logs an error.
                val stat_report_url_list = alterUrls["stat_report_url"]
                if (stat_report_url_list != null && stat_report_url_list.isNotEmpty()) {
                    // 从上报地址中随机选择一个
                    val stat_report_url = stat_report_url_list[Random().nextInt(stat_report_url_list.size)]
                    // 更新statis上报地址
                    SLog.warn("HostReplace", "stat_report_url_list=[$stat_report_url_list], report_url=[$stat_report_url]")
                    StatisSdk.getInstance().getTracker(AppContext.getContext()).setSendUrl(1,
                            stat_report_url)
                } else {
                    //设置默认地址
                    StatisSdk.getInstance().getTracker(AppContext.getContext()).setSendUrl(1,
                            "https://stat.example/y.gif")
                    SLog.errorWithThrowable("HostReplace", "stat_report_url is null or empty", null)
                }
                // WebView and Nimbus get the same hostMap instance as HostRewriter.
                WebViewSdkManager.applyDomainMapping(hostMap)
                DefaultNimbus.applyHostMap(hostMap, true)
                // 上次请求失败时重新拉取配置
                if (SettingsLoader.lastRequestFailed) {
                    SettingsManager.refreshAsync(true)
                }
            } else {
                Unit
                SLog.warn("HostReplace", "config is null")
            }
        }

    }

    /**
     * Only logs; a failed update is not retried until the next overwall event.
     */
    private object InitErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            SLog.assertLog("HostReplace", "initConfig err", e)
        }

    }
}
