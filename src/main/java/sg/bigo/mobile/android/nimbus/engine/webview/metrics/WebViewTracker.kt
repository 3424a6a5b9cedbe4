/*
 * Records wall-clock millisecond timestamps for the page loads of one WebView and emits a
 * PageLoadReport event at each stage. Later stages are measured from earlier ones, so the calls
 * are expected in order: markLoadRequest, onLoadUrl, onPageStarted, then onProgressChanged at 100
 * or onResourceError, and finally report. Started pages wait in pendingRequests under a normalized
 * URL until a result, error, override or report removes them. missingReports loses a stage code as
 * each stage happens. report turns leftover pages into aborts, logs the stages never seen and
 * sends one ResourceLoadStat summary.
 */
package sg.bigo.mobile.android.nimbus.engine.webview.metrics

import android.net.Uri
import android.text.TextUtils
import sg.bigo.common.AppContext
import sg.bigo.mobile.android.nimbus.stat.report.PageLoadReport
import sg.bigo.mobile.android.nimbus.stat.report.ResourceLoadStat
import sg.bigo.mobile.android.nimbus.stat.report.report
import sg.bigo.mobile.android.nimbus.utils.LogManager
import sg.bigo.mobile.android.nimbus.webcache.ResourceItem

/**
 * Tracks URL, resource request timings and more
 */
public class WebViewTracker(private val webViewId: Int) {
    private var loadRequestTime = 0L
    /**
     * Set by the first onLoadUrl only; page start, result, error and JS event delays are all
     * measured from it.
     */
    private var loadUrlTime = 0L
    private var bridgeInitTime = 0L
    private var pageUrl = ""
    /**
     * Keyed by the raw URL, where the latest start wins; read by getUrlStartTime.
     */
    private val urlStartTimes: MutableMap<String, Long> = mutableMapOf()
    /**
     * Keyed by normalized URL; each entry yields at most one result, error or abort report.
     */
    private val pendingRequests: MutableMap<String, Long> = mutableMapOf()//加载url请求
    private val resourceItems = HashMap<String, ResourceItem>()
    private var loadStartDelay = 0L
    private var loadFinishDelay = 0L

    // Check missing report data; stage numbers as named by nameOf()
    private val missingReports = hashSetOf(0, 4, 5, 1, 101, 102)

    private var reportObserver: ReportObservable? = null

    fun report() {
        // Pages started but never finished are reported as aborted, with their time since start,
        // and then forgotten so a second report does not repeat them.
        for ((url, startTime) in pendingRequests) {
            PageLoadReport.reportAbort(
                webViewId, url, now(), now() - startTime
            )
        }
        pendingRequests.clear()
        if (missingReports.size > 0) {
            StringBuilder().let { stageNames ->
                val iterator = missingReports.iterator()
                while (iterator.hasNext()) {
                    val name = nameOf(iterator.next())
                    stageNames.append("${name} | ")
                }
                LogManager.logger.error(
                    "Nimbus",
                    "nimbus missing report, ( ${stageNames} ) , please Check to see if NimbusWebViewClient#init() or NimbusWebViewClient#init() is called",
                    null
                )
            }
        }
        // resourceItems is the same map getResourceItems hands out, so entries added there are
        // included.
        ResourceLoadStat(
            webViewId, pageUrl,
            loadStartDelay, loadFinishDelay,
            bridgeInitTime, now(), resourceItems
        ).report()
    }

    fun markLoadRequest() {
        loadRequestTime = now()
        PageLoadReport.reportStart(webViewId, loadRequestTime)
        missingReports.remove(0)
    }

    fun onPageStarted(url: String) {
        val startTime = now()
        urlStartTimes[url] = startTime

        normalizeUrl(url)?.let {
            pendingRequests[it] = startTime
            PageLoadReport.reportPageStart(webViewId, it, url, startTime, startTime - loadUrlTime)
            missingReports.remove(5)
        }
    }

    // Nothing is tracked for this callback.
    fun onUrlLoaded(url: String) {
    }

    fun onShouldOverrideUrl(url: String) {
        LogManager.logger.info("Nimbus", "WebViewClient shouldOverrideUrlLoading _url: $url", null)
        // Drops all started pages, so neither a result nor an abort is reported for them.
        pendingRequests.clear()
    }

    fun onLoadUrl(url: String) {
        // Only the first call counts, which keeps pageUrl and the load-URL time from the initial
        // load.
        if (loadUrlTime == 0L) {
            pageUrl = url
            loadUrlTime = now()
            PageLoadReport.reportLoadUrl(
                webViewId, url, loadUrlTime, loadUrlTime - loadRequestTime
            )
            missingReports.remove(4)
        }
    }

    fun onProgressChanged(url: String, progress: Int) {
        // Only full progress ends a page. E.g. a page started at 1000 that reaches 100% at 1600,
        // with loadUrlTime 900, gives loadTime 600 and 700 since load URL. The entry is removed,
        // so later 100% calls for that page report nothing.
        if (progress != 100) return
        normalizeUrl(url)?.let {
            pendingRequests.remove(it)?.let { startTime ->
                val currTime = now()
                val loadTime = currTime - startTime
                PageLoadReport.reportLoadResult(
                    webViewId,
                    it,
                    url,
                    loadTime, currTime, currTime - loadUrlTime
                )
                reportObserver?.reportLoadTime(startTime, loadTime)
                missingReports.remove(1)
            }
        }
    }

    fun onResourceError(url: String, code: Int) {
        normalizeUrl(url)?.let {
            // This only matches when the failing URL normalizes to a started page; that page then
            // gets an error instead of a later result.
            pendingRequests.remove(it)?.let { startTime ->
                val currTime = now()
                val loadTime = currTime - startTime
                PageLoadReport.reportError(
                    webViewId,
                    it,
                    url,
                    code, loadTime, currTime, currTime - loadUrlTime
                )
            }
        }
    }

    /**
     * get a url load start time
     */
    fun getUrlStartTime(url: String) = urlStartTimes.get(url)

    fun recordLoadEvent(event: String, url: String, currTime: Long) {
        // Any event other than load_start is treated as load_finish.
        if (TextUtils.equals(event, "load_start")) {
            loadStartDelay = currTime - loadUrlTime
            missingReports.remove(101)
        } else {
            loadFinishDelay = currTime - loadUrlTime
            missingReports.remove(102)
        }
        PageLoadReport.reportLoadEvent(
           webViewId,
            event,
            url,
            currTime, currTime - loadUrlTime
        )
    }

    fun setBridgeInitTime(bridgeInitTime: Long) {
        this.bridgeInitTime = bridgeInitTime
    }

    fun getResourceItems(): HashMap<String, ResourceItem> {
        return resourceItems
    }

    fun setReportObserver(observer: ReportObservable?) {
        reportObserver = observer
    }

    fun getBridgeInitTime() = bridgeInitTime

    fun getLoadRequestTime() = loadRequestTime

    fun getLoadUrlTime() = loadUrlTime

    fun getPageUrl() = pageUrl

    private fun normalizeUrl(url: String?): String? = runCatching {
        if (url.isNullOrEmpty()) return null
        Uri.parse(url).buildUpon().clearQuery().build().toString()
            .substringBefore("#")
            .removeSuffix("/")
            .let { if (!it.endsWith(".html")) "$it/index.html" else it }
    }.getOrElse {
        if (!AppContext.isRelease()) {
            it.printStackTrace()
        }
        null
    }
    private fun now() = System.currentTimeMillis()
}
