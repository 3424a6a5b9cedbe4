/*
 * Builds one page-load stat event per Factory call. Each call fixes the stage code in result,
 * fills only the fields that stage needs, and passes the report to sendReport. At construction the
 * URL is normalized and split into host and path. fillParams later flattens every field, together
 * with device, network, StatInfo and Nimbus configuration values, into the string map. A coldLoad
 * flag shared through the companion marks events as cold until the first report with result 1 has
 * been filled.
 */
package sg.bigo.mobile.android.nimbus.stat.report

import android.net.Uri
import android.os.Build
import android.text.TextUtils

import sg.bigo.common.AppContext
import sg.bigo.common.ThreadUtils
import sg.bigo.mobile.android.nimbus.DefaultNimbus
import sg.bigo.mobile.android.nimbus.async.AsyncLoader
import sg.bigo.mobile.android.nimbus.stat.WebReporter
import sg.bigo.mobile.android.nimbus.stat.resolve
import sg.bigo.mobile.android.nimbus.webcache.WebCacheClient

/**
 * One page-load event; result marks the stage: 0 start, 4 load url, 5 page start, 101/102 load
 * events, 1 result, 2 error, 3 abort, 99 dns, 100 html.
 */
class PageLoadReport private constructor(
    sessionId: Int,
    private val result: Int,
    private val url: String = "",
    private val originUrl: String = "",
    private val dnsIps: String = "",
    private val dnsFirst: String = "",
    private val time: Long = 0L,
    private val httpCode: Int = 0,
    private val errorCode: Int = 0,
    private val loadTime: Long = 0L,
    private val loadUrlCost: Long = 0L
) : BaseStat(sessionId) {
    private var host: String = ""
    private var path: String = ""

    override fun eventCode() = "05304013"

    private var formatUrl: String = ""

    /**
     * A thrown error leaves whichever of formatUrl, host and path were not yet assigned as empty
     * strings. The stack trace is printed only when AppContext.isEnabled() returns false.
     */
    init {
        try {
            formatUrl = url.normalizeUrl()
            val uri: Uri = Uri.parse(url)
            host = uri.host ?: ""
            path = uri.path ?: ""
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }
        }
    }

    companion object Factory {
        fun reportLoadUrl(sessionId: Int, url: String, time: Long, loadTime: Long) {
            val report = PageLoadReport(
                sessionId = sessionId,
                result = 4,
                url = url,
                originUrl = url,
                time = time,
                loadTime = loadTime
            )
            sendReport(report)
        }

        fun reportStart(sessionId: Int, time: Long) {
            val report = PageLoadReport(
                sessionId = sessionId,
                result = 0,
                time = time
            )
            sendReport(report)
        }

        fun reportPageStart(
            sessionId: Int,
            url: String,
            originUrl: String,
            time: Long,
            loadUrlCost: Long
        ) {
            val report = PageLoadReport(
                sessionId = sessionId,
                result = 5,
                url = url,
                originUrl = originUrl,
                time = time,
                loadUrlCost = loadUrlCost
            )
            sendReport(report)
        }

        /**
         * Like reportHtml, this takes no session and uses the fixed session id 1, storing html as
         * both url and originUrl.
         */
        fun reportDns(
            html: String,
            ips: String,
            firstIp: String,
            time: Long,
            loadTime: Long,
            loadUrlCost: Long
        ) {
            val report = PageLoadReport(
                sessionId = 1,
                result = 99,
                url = html,
                originUrl = html,
                dnsIps = ips,
                dnsFirst = firstIp,
                time = time,
                loadTime = loadTime,
                loadUrlCost = loadUrlCost
            )
            sendReport(report)
        }

        fun reportHtml(html: String, time: Long, loadTime: Long, loadUrlCost: Long) {
            val report = PageLoadReport(
                sessionId = 1,
                result = 100,
                url = html,
                originUrl = html,
                time = time,
                loadTime = loadTime,
                loadUrlCost = loadUrlCost
            )
            sendReport(report)
        }

        fun reportLoadEvent(sessionId: Int, event: String, url: String, time: Long, loadTime: Long) {
            // TextUtils.equals is an exact, case-sensitive match, so only "load_start" maps to
            // 101. Any other string, such as "load_end" or "Load_Start", maps to 102.
            val report = PageLoadReport(
                sessionId = sessionId,
                result = if (TextUtils.equals(event, "load_start")) 101 else 102,
                url = url,
                originUrl = url,
                time = time,
                loadTime = loadTime
            )
            sendReport(report)
        }

        fun reportLoadResult(
            sessionId: Int,
            url: String,
            originUrl: String,
            loadTime: Long,
            time: Long,
            loadUrlCost: Long
        ) {
            val report = PageLoadReport(
                sessionId = sessionId,
                result = 1,
                url = url,
                originUrl = originUrl,
                time = time,
                loadTime = loadTime,
                loadUrlCost = loadUrlCost
            )
            sendReport(report)
        }

        fun reportError(
            sessionId: Int,
            url: String,
            originUrl: String,
            errorCode: Int,
            loadTime: Long,
            time: Long,
            loadUrlCost: Long
        ) {
            val report = PageLoadReport(
                sessionId = sessionId,
                result = 2,
                url = url,
                originUrl = originUrl,
                time = time,
                errorCode = errorCode,
                loadTime = loadTime,
                loadUrlCost = loadUrlCost
            )
            sendReport(report)
        }

        fun reportAbort(sessionId: Int, url: String, time: Long, loadTime: Long) {
            val report = PageLoadReport(
                sessionId = sessionId,
                result = 3,
                url = url,
                originUrl = url,
                time = time,
                loadTime = loadTime
            )
            sendReport(report)
        }

        /**
         * Shared by every instance, read and written only under the companion's lock in
         * fillParams, and true from the start of the process.
         */
        private var coldLoad: Boolean = true
    }

    override fun fillParams(map: MutableMap<String, String>) {
        map["url"] = this.url
        map["original_url"] = this.originUrl
        map["format_url"] = formatUrl
        map["dns_ips"] = this.dnsIps
        map["dns_first"] = this.dnsFirst
        map["platform"] = "android"
        map["sdk_version"] = "${Build.VERSION.SDK_INT}"
        map["host"] = host
        map["path"] = path
        map["time"] = "$time"
        map["http_code"] = "$httpCode"
        map["error_code"] = "$errorCode"
        map["result"] = "$result"
        // Zero stands for not measured, so load_time and load_url_cost are left out rather than
        // sent as 0. For example, a start report (result 0) never carries either key.
        if (loadTime != 0L) {
            map["load_time"] = "$loadTime"
        }
        if (loadUrlCost != 0L) {
            map["load_url_cost"] = "$loadUrlCost"
        }
        // If reading the network type fails, only the network key is missing; the remaining keys
        // are still filled.
        try {
            map["network"] = "${ThreadUtils.getNetworkType()}"
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }
        }

        // StatInfo extras are written after the page fields, so any key both share takes the
        // StatInfo value. Here that key is platform, and both values are "android".
        WebReporter.infoProvider?.let {
            map.putAll(it.extras)
            // When rtt or uid was never set, the string template writes the literal "null" instead
            // of leaving the key out.
            map["rtt"] = "${it.rtt?.resolve()}"
            map["uid"] = "${it.uid?.resolve()}"
        }

        map["async_load"] = "${DefaultNimbus.config.asyncLoadEnabled}"
        // Looked up by the normalized originUrl, whereas web_cache_effect below queries the raw
        // url.
        map["async_load_effect"] = "${AsyncLoader.isCached(originUrl.normalizeUrl())}"

        // web_pool only records whether a pool exists, and web_pool_effect falls back to false
        // when there is none.
        map["web_pool"] = "${DefaultNimbus.webViewPool != null}"
        map["web_pool_effect"] = "${DefaultNimbus.webViewPool?.isFromCache ?: false}"
        map["res_cache"] = "${DefaultNimbus.config.resourceCacheEnabled}"
        map["web_cache_effect"] = "${WebCacheClient.queryCacheState(url)}"

        map["overwall"] = "${DefaultNimbus.config.overwall}"
        map["html_inject"] = "${DefaultNimbus.config.htmlInjectEnabled}"

        // The check and the update run under one lock so that concurrent fills see a consistent
        // flag. Every report filled up to and including the first one with result 1 carries
        // cold_load=true. For example, start (0), page start (5) and result (1) are all cold, and
        // a later error (2) gets no cold_load key.
        synchronized(Factory) {
            if (coldLoad) {
                map["cold_load"] = "true"
                if (result == 1) {
                    coldLoad = false
                }
            }
        }
    }
}
