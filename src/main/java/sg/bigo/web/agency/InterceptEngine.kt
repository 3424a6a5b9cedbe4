/*
 * Decides how a WebView resource request is served: blocked domains and failures fall back to the
 * WebView's own loading (null), and allowed URLs go through URL replacement. From there, either
 * the overwall path downloads the resource itself, or a cache lookup runs and is optionally passed
 * on for statistic injection. The engine owns one of each interceptor and shares its reporter and
 * page tracker with the two that download. The companion object supplies the download call those
 * interceptors use and the conversion from InterceptResponse to WebResourceResponse.
 */
package sg.bigo.web.agency

import android.annotation.TargetApi
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import sg.bigo.web.WebViewSDK
import sg.bigo.web.agency.intercept.CacheInterceptor
import sg.bigo.web.agency.intercept.OverwallInterceptor
import sg.bigo.web.agency.intercept.StatisticInterceptor
import sg.bigo.web.callback.DomainWhitelist
import sg.bigo.web.jsbridge.core.WebPageTrack
import sg.bigo.web.mime.MimeUtil
import sg.bigo.web.report2.ReportParams
import sg.bigo.web.replace.UrlReplacer
import sg.bigo.web.report.WebReporter
import app.log.Logger

class InterceptEngine(private val reporter: WebReporter? = null, private val pageTrack: WebPageTrack? = null) {
    private val overwallInterceptor = OverwallInterceptor(reporter, pageTrack)
    private val statisticInterceptor = StatisticInterceptor(reporter, pageTrack)
    private val cacheInterceptor = CacheInterceptor()

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun shouldInterceptRequest(view: WebView, request: WebResourceRequest, pageUrl: String): WebResourceResponse? {
        return interceptRequest(
            view, request.url.toString(), pageUrl,
            request.method, request.requestHeaders
        )
    }

    private fun interceptRequest(
        webView: WebView,
        url: String,
        pageUrl: String,
        method: String,
        headers: MutableMap<String, String>
    ): WebResourceResponse? {
        try {
            // A URL the whitelist does not allow returns null, so the WebView loads it normally
            // and no interceptor sees it.
            if (DomainWhitelist.getInstance().matchesAllowed(url).not()) {
                return null
            }

            // replacer
            val replacedUrl = UrlReplacer.getInstance().replaceUrl(url)
            // overwalled
            if (WebViewSDK.INSTANC.isEnableOverwall()) {
                Logger.info(TAG, "Overwall open, just download and return")
                // When overwall is enabled, it alone decides the result with the replaced URL, and
                // the cache and statistic steps are skipped.
                return overwallInterceptor.process(webView, replacedUrl, pageUrl, method, headers)
            }
            // 1. cache
            val response = cacheInterceptor.getCachedResponse(pageUrl, url)
            // 2. statistic
            if (WebViewSDK.INSTANC.isEnableStatisticInject()) {
                // The cache is looked up with the original url, but statistics get replacedUrl.
                // Whatever statistics returns replaces the cached response, so a non-GET request
                // yields null here even on a cache hit.
                return statisticInterceptor.process(response, replacedUrl, pageUrl, method, headers)
            }

            // With statistic injection off, this is the cached response or null.
            return response
        } catch (e: Exception) {
            // Any exception from the steps above is logged and turned into null, so the WebView
            // falls back to its own request.
            Logger.error(TAG, e.toString())
            return null
        }
    }

    companion object {
        private var TAG = "InterceptReqEngine"

        @JvmStatic
        fun getTag() = TAG

        /**
         * Fetches through the SDK's download tunnel; a null method becomes "GET", null headers
         * become an empty map, and any exception is logged and returns null.
         */
        fun download(
            type: Int,
            resourceUrl: String,
            method: String?,
            headers: MutableMap<String, String>?,
            webRequestStat: ReportParams,
            reporter: WebReporter?,
            pageTrack: WebPageTrack?
        ): InterceptResponse? {
            try {
                return WebViewSDK.INSTANC.getDownloadTunnel().get(
                    resourceUrl,
                    method ?: "GET",
                    headers ?: HashMap(),
                    null,
                    type,
                    webRequestStat,
                    reporter,
                    pageTrack
                )
            } catch (e: Exception) {
                Logger.error(getTag(), e.toString())
                return null
            }
        }

        /**
         * The MIME type comes from the URL and the passed header, while the charset comes from the
         * response's own header property or an empty map.
         */
        fun InterceptResponse.toWebResourceResponse(
            url: String,
            header: MutableMap<String, String>?
        ): WebResourceResponse {
            return WebResourceResponse(
                MimeUtil.getMimeType(url, header),
                MimeUtil.findCharset(this.header ?: HashMap()), inputStream
            ).also {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Here header is the parameter, which shadows the property; headers are only
                    // set on API 21 and up.
                    it.responseHeaders = header
                }
            }
        }
    }

}
