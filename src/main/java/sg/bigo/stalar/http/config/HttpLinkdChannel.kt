package sg.bigo.stalar.http.config

import app.dns.bridge.HttpSettings
import okhttp3.o
import sg.bigo.bigohttp.Callback
import sg.bigo.bigohttp.auth.TokenReply
import sg.bigo.bigohttp.auth.TokenSource
import sg.bigo.bigohttp.callbacks.DeviceInfoProvider
import sg.bigo.bigohttp.linkd.LinkdChannel
import sg.bigo.bigohttp.stat.HttpStatUnit
import sg.bigo.liboverwall.stats.OverwallInterceptor
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.http2.LinkdHttpChannel
import sg.bigo.stalar.statistics.StatReporter
import sg.bigo.stalar.getAccountCookie
import sg.bigo.stalar.http.interceptor.HttpInterceptor
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.util.SLog

class HttpLinkdChannel : HttpSettings {

    private var channel: LinkdHttpChannel? = null

    override fun getChannel(): LinkdChannel? {
        return getLinkdChannel()
    }

    private fun getLinkdChannel(): LinkdHttpChannel? {
        SLog.warn("HttpLinkdChannel", "isEnableHttpLinkd:${false}")
        return channel
    }

    override fun getDnsInterceptors(): List<o>? {
        return null
    }

    override fun getApplicationInterceptorList(): List<o>? {
        return null
    }

    override fun createDeviceInfo(): DeviceInfoProvider? {
        return HttpDeviceInfo()
    }

    override fun getDeviceId(): String? {
        return DeviceInfo.getDeviceId()
    }

    override fun getBaseUrlMap(): HashMap<String, Int> {
        val map = HashMap<String, Int>()
        map["http://crash.service.example"] = 8000
        return map
    }

    override fun getInterceptors(): List<o>? {
        return listOf<o>(HttpInterceptor(), OverwallInterceptor("HttpNetChan"))
    }

    override fun getFallbackInterceptors(): List<o>? {
        return null
    }

    override fun reportStats(stats: ArrayList<HttpStatUnit>?) {
        if (stats != null) {
            val dataList = ArrayList<HashMap<String, String>>()
            while (stats.size > 0) {
                val item = stats.removeAt(0)
                val eventsMap = item.toEventsMap()
                if (!isReleaseBuild) {
                    HttpStatUnit.printStatEvents(eventsMap)
                }
                dataList.add(eventsMap)
            }
            StatReporter.reportEventList("", dataList)
        }
    }

    override fun createEnvProvider(): TokenSource? {
        return HttpEnvProvider()
    }

    private class HttpEnvProvider : TokenSource {

        override fun requestToken(callback: Callback<TokenReply>?) {
            callback?.onResult(TokenReply(getAccountCookie(), 1103))
        }

        override fun getToken(): String {
            return getAccountCookie()
        }
    }
}
