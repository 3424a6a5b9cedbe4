/*
 * Decides whether web resources get preloaded for a checkout page, and keeps the per-host preload
 * config that drives that choice. Configs fetched through PreloadRequestHelper are merged into an
 * in-memory map keyed by host. That map is stored as a JSON array in SpUtil and read back lazily
 * on first use. preloadWithHosts compares caller-given version codes against the map, pushes
 * matching resource URLs and whitelist hosts into WebCacheManager, and starts a background refresh
 * when nothing matched. The map is used both by callers and by the network callback thread.
 */
package sg.bigo.pay.sdk.web.preload

import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import sg.bigo.pay.sdk.base.utils.HostPair
import sg.bigo.pay.sdk.base.utils.LogUtil
import sg.bigo.pay.sdk.base.utils.SdkConfig
import sg.bigo.pay.sdk.base.utils.SpUtil

object PreloadManager {

    private val requestHelper: PreloadRequestHelper by lazy { PreloadRequestHelper() }

    /**
     * Null until ensureCacheLoaded runs. After that it holds every known host config keyed by
     * host: first what was read from storage, then updates from each successful fetch.
     */
    private var configCache: MutableMap<String, HostConfig>? = null

    private fun ensureCacheLoaded() {
        if (configCache == null) {
            configCache = loadCacheConfigMap()
        }
    }

    /**
     * True only when the list is non-null and at least one pair carries a version code, so null or
     * empty lists give false.
     */
    private fun List<HostPair>?.hasVersionCode(): Boolean =
        this?.any { it.versionCode != null } == true

    fun preloadConfig(isDebugMode: Boolean, merchantPreloadId: String) {
        LogUtil.debug("PreloadManager preloadConfig isDebug: $isDebugMode, merchantPreloadId: $merchantPreloadId")
        // A stored config value means the fetch is skipped; preloadWithHosts does its own refresh
        // when the cached data does not match.
        if (SpUtil.contains("key_web_cache_config")) {
            LogUtil.debug("PreloadManager preloadConfig has preload config, do nothing")
            return
        }
        val host = if (isDebugMode) "test-server.example" else "live-server.example"
        updateWebCacheConfig(host, merchantPreloadId)
    }

    fun preloadWithHosts(
        loadUrl: String,
        merchantPreloadId: String,
        hosts: List<HostPair>
    ): Boolean {
        val hasVc = hosts.hasVersionCode()
        // Without any version code there is nothing to compare against the cache, so preloading is
        // switched off and only the page's parent domain is whitelisted.
        val shouldPreload = if (!hasVc) {
            LogUtil.debug("PreloadManager checkPreload versionCode is empty, close preload")
            // 这里只添加base domain到白名单，不添加到url中
            WebCacheManager.addWhiteList(arrayListOf(getDomain(loadUrl)))
            WebCacheManager.setCacheConfigUrl(null)
            false
        } else {
            // A null result from getWebCacheConfigForHosts (empty host list) becomes a pair of
            // nulls, so the steps below still run.
            val (contentList, allowedHost) = getWebCacheConfigForHosts(hosts) ?: Pair(null, null)
            // Whitelist hosts from matched pages take priority; the page's parent domain is used
            // only when no matched page listed any.
            val whiteList = if (!allowedHost.isNullOrEmpty()) allowedHost else listOf(getDomain(loadUrl))
            WebCacheManager.addWhiteList(whiteList)
            WebCacheManager.setCacheConfigUrl(contentList)
            // No matching cached resources, so a fresh config is fetched from SdkConfig.backHost.
            // The fetch is asynchronous: this call still returns false, and the new resource list
            // reaches WebCacheManager only from the request callback.
            if (contentList.isNullOrEmpty()) {
                updateWebCacheConfig(SdkConfig.backHost, merchantPreloadId)
                false
            } else {
                true
            }
        }
        return shouldPreload
    }

    private fun updateWebCacheConfig(host: String, merchantPreloadId: String) {
        LogUtil.debug("PreloadManager updateWebCacheConfig url: $host, merchantPreloadId: $merchantPreloadId")
        // Loading the cache before the request means the response is merged into the stored map;
        // with a null map the put calls below would be skipped.
        ensureCacheLoaded()
        requestHelper.requestPreloadConfig(host, merchantPreloadId, { hostConfigList ->
            val configUrlList = arrayListOf<String>()
            // Runs on the request callback thread. Each returned host replaces any cached entry
            // with the same host. The resource list given to WebCacheManager covers every page of
            // every returned host, with no version check.
            hostConfigList.forEach { hostConfig ->
                configCache?.put(hostConfig.host, hostConfig)
                hostConfig.pages?.forEach { page ->
                    configUrlList.add(page.resourecdn)
                }
            }
            saveCacheConfigMap(configCache)
            WebCacheManager.setCacheConfigUrl(configUrlList)
        }, {
            // 失败暂不处理
        })
    }

    // 传入的hosts有version的需要和config里面的对比，没有则跳过
    private fun getWebCacheConfigForHosts(hostPairList: List<HostPair>?): Pair<List<String>, List<String>>? {
        ensureCacheLoaded()
        if (hostPairList.isNullOrEmpty()) {
            LogUtil.debug("PreloadManager getWebCacheConfigForHost hosts is empty")
            return null
        }
        val configUrlList = arrayListOf<String>()
        val whiteListHost = arrayListOf<String>()
        hostPairList.forEach { hostPair ->
            val cacheConfig = configCache?.get(hostPair.front)
            // A host contributes only when three things hold: its front is cached, the caller gave
            // a version code, and that code is not newer than the cached one. For example,
            // requested 3 against cached 5 matches, while 6 against 5 is skipped.
            if (cacheConfig != null
                && hostPair.versionCode != null
                && hostPair.versionCode!! <= cacheConfig.versionCode
            ) {
                cacheConfig.pages?.forEach { page ->
                    configUrlList.add(page.resourecdn)
                    whiteListHost.addAll(page.whiteListHost)
                }
            }
        }
        LogUtil.debug("PreloadManager getWebCacheConfigForHost result: $configUrlList, whiteListHost: $whiteListHost")
        // The lists can hold duplicates when several matched pages share a resource or host.
        // Non-matching hosts add nothing, so both lists can be empty.
        return Pair(configUrlList, whiteListHost)
    }

    private fun loadCacheConfigMap(): MutableMap<String, HostConfig> {
        val map = mutableMapOf<String, HostConfig>()
        val jsonString = SpUtil.getString("key_web_cache_config")
        try {
            // Missing, empty or non-array stored text makes JSONArray throw. The catch then
            // returns whatever entries were parsed before the failure, which may be none.
            val jsonArray = JSONArray(jsonString)
            val length = jsonArray.length()
            for (i in 0 until length) {
                val hostConfigJson = jsonArray.optJSONObject(i)
                val host = hostConfigJson.optString("host")
                // A missing versionCode reads as 0, so such a host matches only requests whose
                // version code is 0 or lower.
                val versionCode = hostConfigJson.optInt("versionCode")
                val pageConfigList = arrayListOf<ConfigPage>()
                hostConfigJson.optJSONArray("pages")?.let { pages ->
                    for (i in 0 until pages.length()) {
                        val pageJson = pages.optJSONObject(i)
                        val whiteListHost = arrayListOf<String>()
                        pageJson.optJSONArray("whiteListHost")?.let { whiteListHostJson ->
                            for (i in 0 until whiteListHostJson.length()) {
                                val whiteListHosts = whiteListHostJson.optString(i)
                                whiteListHost.add(whiteListHosts)
                            }
                        }
                        val url = pageJson.optString("url")
                        // The key "resoureCdn" must stay spelled as in saveCacheConfigMap and the
                        // server response, or stored resource addresses read back as empty
                        // strings.
                        val resourceCdn = pageJson.optString("resoureCdn")
                        val configPage = ConfigPage(url, resourceCdn, whiteListHost)
                        pageConfigList.add(configPage)
                    }
                }
                val hostConfig = HostConfig(host, versionCode, pageConfigList)
                // A repeated host in the stored array overwrites the earlier entry.
                map.put(host, hostConfig)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LogUtil.debug("PreloadManager getCacheConfigMap map: $map")
        return map
    }

    private fun saveCacheConfigMap(configMap: Map<String, HostConfig>?) {
        LogUtil.debug("PreloadManager saveCacheConfigMap map: $configMap")
        val result =
            runCatching {
                // A null map is stored as an empty string, which loadCacheConfigMap then parses
                // into no entries.
                if (configMap == null) return@runCatching ""
                val jsonArray = JSONArray()
                configMap.forEach { (key, hostConfig) ->
                    val hostJsonObj = JSONObject()
                    // The map key, not hostConfig.host, is written as the host, so reloading keys
                    // entries the same way.
                    hostJsonObj.put("host", key)
                    hostJsonObj.put("versionCode", hostConfig.versionCode)
                    val pageCfgJObjArr = JSONArray()
                    hostConfig.pages?.forEach { pageCfg ->
                        val whiteHostJArr = JSONArray()
                        pageCfg.whiteListHost.forEach { host ->
                            whiteHostJArr.put(host)
                        }
                        val pageCfgJsonObj = JSONObject()
                        pageCfgJsonObj.put("url", pageCfg.url)
                        pageCfgJsonObj.put("resoureCdn", pageCfg.resourecdn)
                        pageCfgJsonObj.put("whiteListHost", whiteHostJArr)
                        pageCfgJObjArr.put(pageCfgJsonObj)
                    }
                    hostJsonObj.put("pages", pageCfgJObjArr)
                    jsonArray.put(hostJsonObj)
                }
                return@runCatching jsonArray.toString()
            }.getOrElse {
                it.printStackTrace()
                ""
            }
        LogUtil.debug("PreloadManager saveCacheConfigMap result: $result")
        // This write happens even when serialization failed. The key then exists with an empty
        // value, and preloadConfig will skip its fetch.
        SpUtil.putString("key_web_cache_config", result)
    }

    private fun getDomain(url: String): String {
        return runCatching {
            val host = URL(url).host
            if (!host.isNullOrEmpty() && host.contains(".")) {
                return@runCatching host.substring(host.indexOf(".") + 1, host.length)
            }
            return@runCatching ""
        }.getOrElse {
            LogUtil.error("PreloadManager getDomain Exception: ", it)
            ""
        }
    }

}
