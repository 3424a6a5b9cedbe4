/*
 * Keeps at most one AsyncLoadImpl for the whole process. start replaces any current prefetch with
 * a new one once the config, source and executor are all present. getResponse passes the page's
 * URL to the current prefetch, and stop releases it. Destroying any activity also calls stop.
 */
package sg.bigo.mobile.android.nimbus.async

import android.app.Activity
import android.webkit.WebResourceResponse
import sg.bigo.common.AppContext

object AsyncLoader {

    private val tag = "AsyncLoadService"
    private var _config: AsyncConfig? = null

    /**
     * isCached returns false for any URL that has no entry in this map.
     */
    val cache = HashMap<String, Boolean>()

    val config: AsyncConfig?
        get() = _config

    private var service: AsyncLoadImpl? = null

    init {
        AppContext.registerCallbacks(object : ActivityLifecycleAdapter() {

            override fun onActivityDestroyed(activity: Activity) {
                super.onActivityDestroyed(activity)
                stop()
            }
        })
    }

    fun setConfig(config: AsyncConfig) {
        this._config = config
    }

    fun start(url: String) {
        val conf = config ?: let {
            AsyncLogger.error(tag, "start failed, config is null")
            return
        }

        val loader = conf.source ?: let {
            AsyncLogger.error(tag, "start failed, config is null")
            return
        }

        val executor = conf.executor ?: let {
            AsyncLogger.error(tag, "start failed, config is null")
            return
        }

        // The previous prefetch is released before the new one begins, so only the latest URL can
        // be served.
        stop()
        val service = AsyncLoadImpl(loader)
        service.fetchAsync(url, executor)
        this.service = service
    }

    fun isCached(url: String): Boolean {
        return cache[url] ?: false
    }

    fun getResponse(url: String): WebResourceResponse? {
        return service?.takeResponse(url)
    }

    fun stop() {
        service?.let {
            it.release()
        }
        service = null
    }
}
