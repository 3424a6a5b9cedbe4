package sg.bigo.mobile.android.nimbus

import android.content.Context
import android.net.Uri
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import okhttp3.OkHttpClient
import sg.bigo.mobile.android.nimbus.a.WebViewCreator
import sg.bigo.mobile.android.nimbus.engine.OkHttpResourceEngine
import sg.bigo.mobile.android.nimbus.engine.ResourceEngine
import sg.bigo.mobile.android.nimbus.stat.StatInfo
import sg.bigo.mobile.android.nimbus.stat.StatReporter
import sg.bigo.web.jsbridge.core.JsBridgeHandler
import sg.bigo.web.jsbridge.core.NativeObservable

/** The pages' view of the configuration. */
typealias NimbusSettings = NimbusConfiguration

/**
 * What DefaultNimbus runs with: host lists that gate the JS bridge, the host map that rewrites
 * page urls, the resource engine and the feature flags that reports carry.
 */
class NimbusConfiguration private constructor(b: Builder) {
    val context: Context = b.context
    val callback: ResourceCallback = b.callback
    val resourceCacheEnabled = b.resourceCacheEnabled
    val asyncLoadEnabled = b.asyncLoadEnabled
    val debugMode = b.debugMode
    val htmlInjectEnabled = b.htmlInjectEnabled
    val preloadUrls: List<String> = b.preloadUrls
    /** An app's own engine; overwall is on when one is set. */
    val engine: ResourceEngine? = b.engine
    val overwall get() = engine != null
    val creator: WebViewCreator? = b.creator
    val executor: ExecutorService? = b.executor
    val reporter: StatReporter? = b.reporter
    val statInfo: StatInfo? = b.statInfo
    private val debug = b.debug
    private val exactHostMatch = b.exactHostMatch
    private val whiteList = CopyOnWriteArraySet(b.whiteList)
    private val blackList = CopyOnWriteArraySet<String>()
    private val nativeMethods = b.nativeMethods.toList()
    private val nativeObservables = b.nativeObservables.toList()
    @Volatile
    private var hostMap: Map<String, String> = emptyMap()
    private val defaultEngine by lazy { OkHttpResourceEngine(OkHttpClient()) }

    fun isDebug() = debug

    fun getNativeMethods(): List<JsBridgeHandler> = nativeMethods

    fun getNativeObservables(): List<NativeObservable> = nativeObservables

    fun isWhiteListed(url: String) = matches(url, whiteList)

    fun isBlackListed(url: String) = matches(url, blackList)

    fun addBlackList(vararg hosts: String) {
        blackList.addAll(hosts)
    }

    /** Page hosts to swap (old host -> new host); replace drops the map held so far. */
    fun applyHostMap(map: Map<String, String>, replace: Boolean) {
        hostMap = if (replace) HashMap(map) else hostMap + map
    }

    /** The url with its host swapped by the host map; other urls come back unchanged. */
    fun rewriteUrl(url: String): String {
        val uri = Uri.parse(url)
        val host = uri.host ?: return url
        val newHost = hostMap[host] ?: return url
        return uri.buildUpon().encodedAuthority(uri.encodedAuthority!!.replace(host, newHost)).build().toString()
    }

    fun createEngine(): ResourceEngine = engine ?: defaultEngine

    private fun matches(url: String, hosts: Set<String>): Boolean {
        val host = Uri.parse(url).host ?: return false
        return hosts.any { host == it || (!exactHostMatch && host.endsWith(".$it")) }
    }

    class Builder(internal val context: Context) {
        internal var callback: ResourceCallback = EmptyResourceListener
        internal var debug = false
        internal var resourceCacheEnabled = false
        internal var asyncLoadEnabled = false
        internal var debugMode = false
        internal var htmlInjectEnabled = false
        internal var exactHostMatch = false
        internal val preloadUrls = ArrayList<String>()
        internal val whiteList = ArrayList<String>()
        internal val nativeMethods = ArrayList<JsBridgeHandler>()
        internal val nativeObservables = ArrayList<NativeObservable>()
        internal var engine: ResourceEngine? = null
        internal var creator: WebViewCreator? = null
        internal var executor: ExecutorService? = null
        internal var reporter: StatReporter? = null
        internal var statInfo: StatInfo? = null

        fun setCallback(callback: ResourceCallback) = apply { this.callback = callback }
        fun setDebug(debug: Boolean) = apply { this.debug = debug }
        fun setResourceCacheEnabled(resourceCacheEnabled: Boolean) = apply { this.resourceCacheEnabled = resourceCacheEnabled }
        fun setAsyncLoadEnabled(enabled: Boolean) = apply { asyncLoadEnabled = enabled }
        fun setDebugMode(enabled: Boolean) = apply { debugMode = enabled }
        fun setHtmlInjectEnabled(enabled: Boolean) = apply { htmlInjectEnabled = enabled }
        fun setExactHostMatch(exact: Boolean) = apply { exactHostMatch = exact }
        fun addPreloadUrls(urls: List<String>) = apply { preloadUrls.addAll(urls) }
        fun addWhiteList(hosts: List<String>) = apply { whiteList.addAll(hosts) }
        fun addNativeMethod(handler: JsBridgeHandler) = apply { nativeMethods.add(handler) }
        fun addNativeObservable(observable: NativeObservable) = apply { nativeObservables.add(observable) }
        fun setEngine(engine: ResourceEngine) = apply { this.engine = engine }
        fun setCreator(creator: WebViewCreator) = apply { this.creator = creator }
        fun setExecutor(executor: ExecutorService) = apply { this.executor = executor }
        fun setReporter(reporter: StatReporter, info: StatInfo) = apply { this.reporter = reporter; statInfo = info }
        fun build() = NimbusConfiguration(this)
    }
}
