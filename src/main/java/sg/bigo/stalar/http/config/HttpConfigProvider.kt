package sg.bigo.stalar.http.config

import app.dns.bridge.HttpRuntimeConfig
import okhttp3.k
import okhttp3.o
import sg.bigo.liboverwall.stats.OverwallInterceptor
import sg.bigo.stalar.http.getUserAgent

class HttpConfigProvider : HttpRuntimeConfig {

    override fun getPortMap(): HashMap<String, Int> {
        val map = HashMap<String, Int>()
        map["http://crash.service.example"] = 8000
        return map
    }

    override fun getBlockedHosts(): HashSet<String> {
        return HashSet()
    }

    override fun getChannels(): List<o> {
        return listOf(OverwallInterceptor("HttpNetChan"))
    }

    override fun getDomains(): Set<String> {
        return HashSet()
    }

    override fun getExtraHeaders(): HashMap<String, String> {
        return HashMap(1)
    }

    override fun getVersion(): Int {
        return 2
    }

    override fun getNetworkInterceptors(): List<o>? {
        return null
    }

    override fun getHostSet(): HashSet<String>? {
        return null
    }

    override fun getBaseUrl(): String {
        return getUserAgent()
    }

    override fun getDns(): k? {
        return null
    }

    override fun getEventListeners(): List<o>? {
        return null
    }

    override fun getAuthenticator(): k? {
        return null
    }

    override fun getApplicationInterceptors(): List<o>? {
        return null
    }
}
