package sg.bigo.mobile.android.nimbus

import sg.bigo.mobile.android.nimbus.a.WebViewPool
import sg.bigo.mobile.android.nimbus.async.AsyncLoadBridge
import sg.bigo.mobile.android.nimbus.stat.WebReporter
import sg.bigo.mobile.android.nimbus.utils.NimbusExecutor

/**
 * The process's nimbus: holds the configuration and wires its reporter, executor, WebView pool and
 * the async loader.
 */
object DefaultNimbus {
    lateinit var config: NimbusConfiguration
        private set

    var webViewPool: WebViewPool? = null
        private set

    fun initialize(configuration: NimbusConfiguration) {
        config = configuration
        configuration.executor?.let { NimbusExecutor.setExecutor(it) }
        configuration.reporter?.let { WebReporter.configure(it, configuration.statInfo!!) }
        webViewPool = configuration.creator?.let { WebViewPool(it) }
        AsyncLoadBridge.setConfig(configuration)
    }

    fun addUrlBlackList(vararg hosts: String) = config.addBlackList(*hosts)

    fun applyHostMap(map: Map<String, String>, replace: Boolean) = config.applyHostMap(map, replace)
}
