/*
 * Injects a statistics helper into a page's own HTML document. Only GET requests are handled at
 * all; any other method returns null. A GET request is injected only when its URL has the same
 * cache key as the page and its MIME type is exactly "text/html" without "js.html" in the URL.
 * Other GET requests get the incoming response back unchanged. Without an incoming response, the
 * document is downloaded first, then injected, and the injection time is reported.
 */
package sg.bigo.web.agency.intercept

import android.os.SystemClock
import android.webkit.WebResourceResponse
import sg.bigo.web.agency.HtmlInjectHelper
import sg.bigo.web.agency.InterceptEngine
import sg.bigo.web.agency.InterceptEngine.Companion.toWebResourceResponse
import sg.bigo.web.jsbridge.core.WebPageTrack
import sg.bigo.web.mime.MimeUtil
import sg.bigo.web.report2.ReportParams
import sg.bigo.web.report.WebReporter
import app.log.Logger
import sg.bigo.web.utils.ResponseUtil
import sg.bigo.webcache.file.UrlUtil

class StatisticInterceptor(private val reporter: WebReporter? = null, private val pageTrack: WebPageTrack? = null) {
    private val tag = "StatisticIntercepter"
    private val htmlInjectHelper = HtmlInjectHelper("statisticReportInject.txt")

    fun process(
        response: WebResourceResponse?,
        resUrl: String,
        pageUrl: String,
        method: String,
        headers: MutableMap<String, String>
    ): WebResourceResponse? {
        return intercept(response, resUrl, pageUrl, method, headers)
    }

    fun intercept(
        response: WebResourceResponse?,
        resUrl: String,
        pageUrl: String,
        method: String,
        headers: MutableMap<String, String>
    ): WebResourceResponse? {
        // A non-GET request returns null even when a cached response was passed in, so the WebView
        // loads it itself.
        if (method != "GET") return null
        var resp: WebResourceResponse? = response
        // Both checks must hold, for example the page's main document requested with its own URL;
        // subresources keep the passed response.
        if (isSameKey(resUrl, pageUrl) && isHtmlResource(resUrl, headers)) {
            if (response == null) {
                Logger.info(tag, "$resUrl will download resource with http then inject...")
                // Uses the fixed download type 10 and a fresh ReportParams, unlike the overwall
                // path, which scores the URL.
                InterceptEngine.download(10, resUrl, method, headers, ReportParams(),
                    reporter, pageTrack)
                    ?.run {
                        // An invalid download leaves resp null, so the method still returns null.
                        if (ResponseUtil.isValid(this)) {
                            // The timing covers only conversion and injection, not the download.
                            val start = SystemClock.elapsedRealtime()
                            resp = injectHtml(toWebResourceResponse(resUrl, header), resUrl)
                            val duration = SystemClock.elapsedRealtime() - start
                            // Reports the injection time; the last value is milliseconds since
                            // pageTrack's loadStartTime, or 0 without pageTrack.
                            reporter?.reportUrlLoad(
                                resUrl,
                                System.currentTimeMillis(),
                                duration,
                                pageTrack?.let { System.currentTimeMillis() - it.loadStartTime } ?: 0L
                            )
                        }
                    } ?: return null
            } else {
                Logger.info(tag, "$resUrl get webRes form cache or overwall then inject...")
                // A response already obtained from the cache or the overwall path is injected
                // directly, with no download.
                resp = injectHtml(response, resUrl)
            }
        }

        return resp
    }

    private fun injectHtml(response: WebResourceResponse, url: String): WebResourceResponse? {
        // Passes true as the last argument, where the overwall path passes false.
        return htmlInjectHelper.injectHtml(url, response, true)
    }

    private fun isSameKey(url: String, pageUrl: String): Boolean {
        // Comparing cache keys rather than raw strings lets two URLs that map to the same key
        // count as one page.
        return UrlUtil.toCacheKey(url) == UrlUtil.toCacheKey(pageUrl)
    }

    private fun isHtmlResource(url: String, headers: MutableMap<String, String>): Boolean {
        return MimeUtil.getMimeType(url, headers) == "text/html" && !url.contains("js.html")
    }

}
