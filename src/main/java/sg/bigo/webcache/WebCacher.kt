/*
 * Serves cached web resources to a WebView through one lazily created instance. The first register
 * call sets up a CacheManager under the app files directory, the download manager and
 * expired-config cleanup; each enabled app id then gets its own WebCacheInitializer. loadFromCache
 * asks the CacheManager about the page and builds a response from cached bytes, returning null
 * otherwise so the network is used.
 */
package sg.bigo.webcache

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream
import java.io.File
import sg.bigo.webcache.cache.CacheConfig
import sg.bigo.webcache.cache.CacheManager
import sg.bigo.webcache.download.FileDownloadManager
import sg.bigo.webcache.core.webpreload.LocalConfigManager
import sg.bigo.webcache.stat.StatReporter

class WebCacher private constructor() {
    // WebCache管理器
    lateinit var cacheManager: CacheManager
    private var reportListener: StatReporter? = null
    private var mContext: Context? = null

    /**
     * Set true after the first register runs init, whether or not init succeeded; public methods
     * return early while it is false.
     */
    @Volatile
    private var isInited = false
    var isEnabled: Boolean = false
    var isDebug: Boolean = false

    // 注册的WebCache模块列表，key:appid, value: cacher
    private val cachers: MutableMap<Int, WebCacheInitializer> = LinkedHashMap()

    private fun initCacheManager() {
        // Preload and compressed app caches live in the "webpreload" and "webapp" subdirectories
        // of this root.
        val cacheRoot = mContext?.filesDir?.absolutePath
        val preloadRoot = cacheRoot + File.separator + "webpreload"
        val compressCacheRoot = cacheRoot + File.separator + "webapp"
        cacheManager = CacheManager(mContext, cacheRoot, preloadRoot, compressCacheRoot)
    }

    private fun initPreloadManager() {
        FileDownloadManager.init(mContext)
    }

    private fun init(context: Context) {
        // runCatching swallows any failure, silently skipping the remaining steps.
        runCatching {
            mContext = context.applicationContext
            // 初始化缓存管理器
            initCacheManager()

            // 初始化预加载管理器
            initPreloadManager()

            // 清理过期的配置
            LocalConfigManager.removeExpiredConfigs()
        }
    }

    fun register(context: Context, appId: Int, config: CacheConfig) {
        if (!isInited) {
            init(context)
            isInited = true
        }
        // Each app id is registered once; a disabled config is not stored, so a later updateConfig
        // for that id does nothing.
        if (!cachers.containsKey(appId) && config.isEnabled) {
            val manager = WebCacheInitializer()
            manager.register(context, appId, config)
            cachers[appId] = manager
        }
    }

    fun updateConfig(appId: Int, config: CacheConfig) {
        if (!isInited) {
            return
        }
        val manager = cachers[appId]
        if (null != manager) {
            // The app's existing cache entries are dropped before the new config is applied.
            cacheManager.removeApp(appId)
            manager.updateConfig(appId, config)
        }
    }

    /**
     * 检查url是否走缓存，返回类型
     *
     * @param url url
     * @return 缓存类型
     */
    fun checkCache(url: String): Int {
        if (!isInited) {
            return CacheManager.TYPE_NONE
        }
        return if (TextUtils.isEmpty(url)) {
            CacheManager.TYPE_NONE
        } else cacheManager.getCacheType(url)
    }

    /**
     * 根据url获取对应的response，如果读取失败或没配置则使用网络获取
     */
    fun loadFromCache(pageUrl: String?, resUrl: String?): WebResourceResponse? {
        // Both pageUrl and resUrl are required; null tells WebView to fetch from the network.
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(resUrl)) {
            return null
        }
        if (!isInited) {
            return null
        }
        try {
            // The page URL decides whether caching applies; the resource is then looked up within
            // that page's cache.
            val cacheType = cacheManager.getCacheType(pageUrl!!)
            // 读取没配置的url
            if (cacheType == CacheManager.TYPE_NONE) {
                Log.i("WebCacher", "Unable to use cache: $pageUrl")
                return null
            }
            val response = cacheManager.getResponse(pageUrl, resUrl!!)
            if (response != null) {
                Log.i("WebCacher", "$resUrl >> use local resource success...")
                val webResourceResponse = WebResourceResponse(
                    response.resMime,
                    response.resEncoding, ByteArrayInputStream(response.resByte)
                )
                // Response headers can only be set from API 21 on; older versions get mime type,
                // encoding and body only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webResourceResponse.responseHeaders = response.resHeader
                }
                return webResourceResponse
            } else {
                Log.i("WebCacher", "$resUrl >> will use network resource...")
            }
        } catch (e: Exception) {
            // Any failure is logged and ends in null, so the WebView loads from the network.
            Log.e("WebCacher", e.toString())
        }
        return null
    }

    fun reportEvent(eventName: String, events: Map<String, String>) {
        if (reportListener != null) {
            reportListener!!.report(eventName, events)
        }
    }

    /**
     * Kotlin's lazy is synchronized by default, so only one instance is created across threads.
     */
    companion object {
        // WebCacher实例
        private val instanceProvider: Lazy<WebCacher> = lazy {
            WebCacher()
        }
        val instance: WebCacher
            get() = instanceProvider.value
    }
}
