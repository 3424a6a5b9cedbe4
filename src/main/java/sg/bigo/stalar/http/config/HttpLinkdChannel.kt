/*
 * Provides the HTTP library's settings. It returns the channel field, which starts null, and gives
 * out a new HttpDeviceInfo and a new token source on each call. The device id serves as the auth
 * key. It installs the app's request interceptor ahead of the traffic-stats interceptor. Collected
 * stat units are turned into event maps and sent through the stat reporter in one batch.
 */
package sg.bigo.stalar.http.config

import app.dns.bridge.HttpSettings
import okhttp3.Interceptor
import sg.bigo.bigohttp.Callback
import sg.bigo.bigohttp.auth.TokenReply
import sg.bigo.bigohttp.auth.TokenSource
import sg.bigo.bigohttp.callbacks.DeviceInfoProvider
import sg.bigo.bigohttp.linkd.LinkdChannel
import sg.bigo.bigohttp.stat.HttpStatUnit
import sg.bigo.liboverwall.stats.OverwallInterceptor
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.statistics.StatReporter
import sg.bigo.stalar.accountCookie
import sg.bigo.stalar.http.interceptor.HttpInterceptor
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.util.SLog

class HttpLinkdChannel : HttpSettings {

    private var channel: LinkdChannel? = null

    override fun getChannel(): LinkdChannel? {
        return getLinkdChannel()
    }

    private fun getLinkdChannel(): LinkdChannel? {
        SLog.warn("HttpLinkdChannel", "isEnableHttpLinkd:${false}")
        return channel
    }

    override fun getDebugInterceptors(): List<Interceptor>? {
        return null
    }

    override fun getDebugNetworkInterceptors(): List<Interceptor>? {
        return null
    }

    override fun getDeviceInfoProvider(): DeviceInfoProvider? {
        return HttpDeviceInfo()
    }

    override fun getAuthKey(): String? {
        return DeviceInfo.getDeviceId()
    }

    /**
     * This is the same single host-to-port entry that the runtime config provider returns.
     */
    override fun getPortMap(): HashMap<String, Int> {
        val map = HashMap<String, Int>()
        map["http://crash.service.example"] = 8000
        return map
    }

    override fun getInterceptors(): List<Interceptor>? {
        // OkHttp runs application interceptors in list order, so HttpInterceptor sees each request
        // before OverwallInterceptor does.
        return listOf<Interceptor>(HttpInterceptor(), OverwallInterceptor("HttpNetChan"))
    }

    override fun getNetworkInterceptors(): List<Interceptor>? {
        return null
    }

    override fun reportStats(stats: ArrayList<HttpStatUnit>?) {
        if (stats != null) {
            val dataList = ArrayList<HashMap<String, String>>()
            // Drains the caller's list from the front, so the list is empty afterwards. Each unit
            // becomes one map, which is also printed in non-release builds.
            while (stats.size > 0) {
                val item = stats.removeAt(0)
                val eventsMap = item.toEventsMap()
                if (!isReleaseBuild) {
                    HttpStatUnit.printStatEvents(eventsMap)
                }
                dataList.add(eventsMap)
            }
            // All maps are sent in one call. An empty input list still sends an empty list, while
            // a null list sends nothing.
            StatReporter.reportEventList("", dataList)
        }
    }

    override fun getTokenSource(): TokenSource? {
        return HttpEnvProvider()
    }

    /**
     * Answers token requests with the account cookie. Callback requests also carry the fixed code
     * 1103, and a null callback is ignored.
     */
    private class HttpEnvProvider : TokenSource {

        override fun requestToken(callback: Callback<TokenReply>?) {
            callback?.onResult(TokenReply(accountCookie, 1103))
        }

        override fun getToken(): String {
            return accountCookie
        }
    }
}
