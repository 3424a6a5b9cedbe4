/*
 * Measures and reports web page load timings. Per-page durations are kept in a map keyed by a
 * normalized URL: startPageLoad records a monotonic start, and reportLoad, reportError or
 * flushPending later report it and drop the entry. A separate wall-clock startTime, set by
 * markStart or startSession, is the base for the session-wide reportElapsed and reportPageTime.
 * The map is cleared when a URL starting with "http" is passed to resetOnHttp, and after a flush.
 */
package sg.bigo.pay.sdk.web

import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils

/**
 * 性能监控，使用 Map 记录 URL 的开始时间
 */
object WebPerfTracker {

    // 起始时间标记
    private var startTime: Long = 0L

    // 页面缓存计算时间的 map
    private val startTimes = hashMapOf<String, Long>()

    /**
     * 以 http 开头的链接清空未完成的计时
     */
    @JvmStatic
    fun resetOnHttp(url: String) {
        if (url.startsWith("http")) {
            // Drops unfinished timings without reporting them.
            startTimes.clear()
        }
    }

    @JvmStatic
    fun markStart() {
        startTime = System.currentTimeMillis()
    }

    @JvmStatic
    fun startPageLoad(url: String) {
        // An empty URL yields an empty key, so no timing is stored, but the page start is still
        // reported.
        val key = url.normalizeUrl()
        if (!TextUtils.isEmpty(key)) {
            startTimes[key] = SystemClock.elapsedRealtime()
        }
        WebReporter.reportPageStarted(key)
    }

    @JvmStatic
    fun reportLoad(url: String) {
        val key = url.normalizeUrl()
        // This local startTime shadows the session field. It is the per-URL monotonic start.
        val startTime = startTimes[key]
        // A load with no matching start, such as one already cleared or reported, is ignored.
        if (!TextUtils.isEmpty(key) && startTime != null) {
            val duration = SystemClock.elapsedRealtime() - startTime
            WebReporter.reportPageLoaded(key, duration)
            startTimes.remove(key)
        }
    }

    @JvmStatic
    fun reportElapsed() {
        // Wall-clock time since the last markStart or startSession call.
        val curr = System.currentTimeMillis()
        val costTime = curr - startTime
        WebReporter.reportPayLoad(curr, costTime)
    }

    @JvmStatic
    fun startSession() {
        startTime = System.currentTimeMillis()
        WebReporter.reportSdkVersion(startTime)
    }

    @JvmStatic
    fun reportPageTime(url: String) {
        val endTime = System.currentTimeMillis()
        val costTime = endTime - startTime
        WebReporter.reportFirstLoadUrl(url, endTime, costTime)
    }

    @JvmStatic
    fun reportError(url: String, errorCode: Int, errorMessage: String, failingUrl: String) {
        // Falls back to failingUrl when url is empty, so errors still match their start entry.
        val key = (if (TextUtils.isEmpty(url)) failingUrl else url).normalizeUrl()
        val startTime = startTimes[key]
        if (!TextUtils.isEmpty(key) && startTime != null) {
            val duration = SystemClock.elapsedRealtime() - startTime
            WebReporter.reportPageError(key, duration, errorCode, errorMessage)
            startTimes.remove(key)
        }
    }

    @JvmStatic
    fun flushPending() {
        // Reports every still-pending page with its elapsed time so far, then empties the map.
        if (startTimes.size > 0) {
            val it = startTimes.iterator()
            while (it.hasNext()) {
                val item = it.next()
                val key = item.key.normalizeUrl()
                if (!TextUtils.isEmpty(key)) {
                    val duration = SystemClock.elapsedRealtime() - item.value
                    WebReporter.reportPageLoadTime(key, duration)
                }
            }
            startTimes.clear()
        }
    }

    /**
     * 统一 URL 格式作为统计的 key，去掉 query 参数和 # 之后的部分
     */
    private fun String.normalizeUrl(): String {
        if (this.isEmpty()) {
            return ""
        }
        val url = Uri.parse(this).buildUpon().clearQuery().build().toString()
        val withoutFragment = url.substringBefore("#")

        // Because the trailing slash is removed first, "…/pay/" and "…/pay" both become
        // "…/pay/index.html".
        val trimmed = withoutFragment.removeSuffix("/")

        // 如果以.html结尾，就直接返回否则就添加默认值 index.html
        return if (!trimmed.endsWith(".html")) "$trimmed/index.html" else trimmed
    }
}
