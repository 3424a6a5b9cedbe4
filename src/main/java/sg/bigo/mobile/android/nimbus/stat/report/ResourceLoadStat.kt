/*
 * Reports how a page loaded: the front-end start, finish and script-injection times, the report
 * time, and a fixed platform and tag. It also records which loading features the shared config has
 * switched on, the cache state WebCacheClient gives for the page URL, and whether the async loader
 * holds it. Reports can then be grouped by feature state.
 */
package sg.bigo.mobile.android.nimbus.stat.report

import sg.bigo.mobile.android.nimbus.DefaultNimbus
import sg.bigo.mobile.android.nimbus.async.AsyncLoader
import sg.bigo.mobile.android.nimbus.webcache.ResourceItem
import sg.bigo.mobile.android.nimbus.webcache.WebCacheClient

class ResourceLoadStat(
    pageId: Int,
    private val originUrl: String,
    private val frontStartTime: Long,
    private val frontFinishTime: Long,
    private val injectJsTime: Long,
    private val reportTime: Long,
    private val resourceItems: HashMap<String, ResourceItem>
) : BaseStat(pageId) {

    override fun eventCode(): String {
        return "05304021"
    }

    override fun fillParams(map: MutableMap<String, String>) {
        map["origin_url"] = originUrl
        map["format_url"] = originUrl.normalizeUrl()
        map["front_start_time"] = frontStartTime.toString()
        map["front_finish_time"] = frontFinishTime.toString()
        map["inject_js_time"] = injectJsTime.toString()
        map["time"] = reportTime.toString()
        map["platform"] = "android"
        map["tag"] = "1"

        // flags
        addFeatureFlags(map, originUrl)
    }

    /**
     * Writes the flags into the given map and returns that same map. The values are read when this
     * runs, so they show the config at collection time, not at the time the stat was built.
     */
    fun addFeatureFlags(map: MutableMap<String, String>, url: String): Map<String, String> {
        map["feature_resource_cache"] = DefaultNimbus.config.resourceCacheEnabled.toString()
        map["feature_overwall"] = DefaultNimbus.config.overwall.toString()
        map["feature_webpreload_effect"] = WebCacheClient.queryCacheState(url).toString()

        map["feature_asyncload_enable"] = DefaultNimbus.config.asyncLoadEnabled.toString()
        // The async loader is queried with the normalized URL, while WebCacheClient above gets the
        // raw one.
        map["feature_asyncload_hit"] = AsyncLoader.isCached(url.normalizeUrl()).toString()

        return map
    }
}
