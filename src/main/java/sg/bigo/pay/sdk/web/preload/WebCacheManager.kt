/*
 * Drives the WebCacher preload cache and the WebView domain whitelist for one cache app id. The
 * first non-empty URL list registers the cache with the SDK context. Later lists update the config
 * only when their content differs from the last one applied. A null or empty list pushes a
 * disabled config and forgets the last list. setDebug has to run before that first registration
 * for its flag to reach webCacher.isEnabled.
 */
package sg.bigo.pay.sdk.web.preload

import sg.bigo.pay.sdk.base.utils.LogUtil
import sg.bigo.pay.sdk.base.utils.SdkConfig
import sg.bigo.web.WebViewSDK
import sg.bigo.web.callback.DomainWhitelist
import sg.bigo.webcache.WebCacher
import sg.bigo.webcache.cache.CacheConfig

object WebCacheManager {

    private var initialized = false
    private var debugEnabled = false
    private var cacheAppId = 1004
    private var cacheUrls: List<String>? = null

    /**
     * Compares with the last applied list, ignoring order: same size and every old URL present in
     * the new list counts as unchanged, so [a, b] against [b, a] gives false. When there is no
     * previous list, the result is always true.
     */
    private fun cacheConfigChanged(configUrls: List<String>): Boolean {
        cacheUrls?.let { urls ->
            if (urls.size == configUrls.size) {
                var same = true
                val iter = urls.iterator()
                while (iter.hasNext()) {
                    if (!configUrls.contains(iter.next())) {
                        same = false
                        break
                    }
                }
                return !same
            }
        }
        return true
    }

    fun setCacheConfigUrl(configUrls: List<String>?) {
        LogUtil.debug("WebViewSDKManager setCacheConfigUrl configUrls: $configUrls")
        if (configUrls.isNullOrEmpty()) {
            LogUtil.debug("WebViewSDKManager setCacheConfigUrl Squirrel close")
            val config = buildCacheConfig(false, arrayListOf())
            WebCacher.instance.updateConfig(cacheAppId, config)
            // Clearing the last list makes the next non-empty call count as changed, so that call
            // pushes an enabled config again.
            cacheUrls = null
        } else {
            if (initialized) {
                if (cacheConfigChanged(configUrls)) {
                    LogUtil.debug("WebViewSDKManager setCacheConfigUrl Squirrel preload")
                    val config = buildCacheConfig(true, configUrls)
                    WebCacher.instance.updateConfig(cacheAppId, config)
                } else {
                    LogUtil.debug("WebViewSDKManager setCacheConfigUrl config not change, do not preload")
                }
            } else {
                LogUtil.debug("WebViewSDKManager setCacheConfigUrl Squirrel init")
                initialized = true
                val webCacher: WebCacher = WebCacher.instance
                // debugEnabled is read only here, at registration; a later setDebug call does not
                // change the enabled flag of the already registered cacher.
                webCacher.isEnabled = debugEnabled
                val appContext = SdkConfig.context
                val config = buildCacheConfig(true, configUrls)
                webCacher.register(appContext, cacheAppId, config)
            }
            // A copy is kept so that later changes to the caller's list do not affect the next
            // comparison.
            cacheUrls = configUrls.toList()
        }
    }

    fun setDebug(debugMode: Boolean) {
        WebViewSDK.INSTANC.setDebug(debugMode)
        // The whitelist is switched on whatever the value of debugMode.
        DomainWhitelist.getInstance().setEnabled(true)
        debugEnabled = debugMode
    }

    fun addWhiteList(whiteList: List<String>?) {
        LogUtil.debug("WebViewSDKManager addWhiteList whiteList: $whiteList")
        // Domains are only ever added; nothing in this object removes earlier entries.
        if (whiteList.isNullOrEmpty()) return
        DomainWhitelist.getInstance().addAllowedDomains(whiteList)
    }

    // enabled - 是否启用
    // cacheUrls - 要预加载的资源列表
    private fun buildCacheConfig(enabled: Boolean, cacheUrls: List<String>): CacheConfig {
        val builder = CacheConfig.builder()
        builder.setEnabled(enabled)
        builder.setDomains(cacheUrls)
        return builder.build()
    }
}
