/*
 * Supplies fixed runtime settings to the HTTP/DNS layer: one host-to-port entry, a single
 * traffic-stats interceptor, DNS query mode 2 and the app's user agent. Every other collection it
 * returns is empty, and every cache or optional interceptor list is null. Each getter builds a new
 * collection on every call, so a caller that changes one does not affect later calls.
 */
package sg.bigo.stalar.http.config

import app.dns.bridge.HttpRuntimeConfig
import okhttp3.Cache
import okhttp3.Interceptor
import sg.bigo.liboverwall.stats.OverwallInterceptor

class HttpConfigProvider : HttpRuntimeConfig {

    /**
     * The map holds exactly one entry, which maps a single http host string to port 8000.
     */
    override fun getHostPorts(): HashMap<String, Int> {
        val map = HashMap<String, Int>()
        map["http://crash.service.example"] = 8000
        return map
    }

    override fun getBadHosts(): HashSet<String> {
        return HashSet()
    }

    override fun getInterceptors(): List<Interceptor> {
        return listOf(OverwallInterceptor("HttpNetChan"))
    }

    override fun getDefaultHosts(): HashSet<String> {
        return HashSet()
    }

    override fun getHostOverrides(): HashMap<String, String> {
        // The argument 1 only sets the initial capacity, so the map returned is empty.
        return HashMap(1)
    }

    override fun getDnsQueryMode(): Int {
        return 2
    }

    override fun getNetworkInterceptors(): List<Interceptor>? {
        return null
    }

    override fun getHostSet(): HashSet<String>? {
        return null
    }

    // The app's user agent from HttpClient.kt; a bare userAgent here would be this getter itself.
    override fun getUserAgent(): String {
        return sg.bigo.stalar.http.userAgent
    }

    override fun getPrimaryCache(): Cache? {
        return null
    }

    override fun getDebugInterceptors(): List<Interceptor>? {
        return null
    }

    override fun getFallbackCache(): Cache? {
        return null
    }

    override fun getDebugNetworkInterceptors(): List<Interceptor>? {
        return null
    }
}
