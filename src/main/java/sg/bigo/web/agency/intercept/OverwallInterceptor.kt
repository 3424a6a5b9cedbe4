/*
 * Fetches a resource through the SDK download tunnel instead of the WebView's own network stack,
 * and hands a usable body to an HTML inject helper. Each call fills one ReportParams record and
 * reports it under the same event ID on every exit. POST and OPTIONS requests, media URLs, empty
 * bodies, client or server errors and redirects return null. A redirect also makes the WebView
 * load its target. process only forwards to intercept.
 */
package sg.bigo.web.agency.intercept

import android.webkit.WebResourceResponse
import android.webkit.WebView
import java.net.MalformedURLException
import sg.bigo.web.WebViewSDK
import sg.bigo.web.agency.HtmlInjectHelper
import sg.bigo.web.agency.InterceptEngine
import sg.bigo.web.agency.InterceptEngine.Companion.toWebResourceResponse
import sg.bigo.web.jsbridge.core.WebPageTrack
import sg.bigo.web.mime.MimeUtil
import sg.bigo.web.report2.ReportParams
import sg.bigo.web.report.WebReporter
import app.log.Logger
import sg.bigo.web.utils.ResponseUtil

class OverwallInterceptor(private val reporter: WebReporter? = null, private val pageTrack: WebPageTrack? = null) {
    private val tag = "OverwallIntercepter"
    private val htmlInjectHelper = HtmlInjectHelper("ajaxReqIntercept.txt")

    @Throws(MalformedURLException::class)
    fun process(
        webView: WebView,
        resUrl: String,
        pageUrl: String,
        method: String,
        headers: MutableMap<String, String>
    ): WebResourceResponse? {
        return intercept(webView, resUrl, pageUrl, method, headers)
    }

    @Throws(MalformedURLException::class)
    fun intercept(
        webView: WebView,
        resUrl: String,
        pageUrl: String,
        method: String,
        headers: MutableMap<String, String>
    ): WebResourceResponse? {
        val report = ReportParams()
        report.pageUrl = pageUrl
        report.resUrl = resUrl
        report.reqMethod = method
        // These requests are left to the WebView; intercept = 1 marks the report as not downloaded
        // here.
        if (method == "POST" || method == "OPTIONS" || MimeUtil.isMediaUrl(resUrl)) {
            report.intercept = 1
            reporter?.report("05304023", report.toMap())
            return null
        }

        // The download filter's score for the URL becomes the download type, recorded in the
        // report and passed to the tunnel.
        val downloadType = WebViewSDK.INSTANC.getDownloadFilter().score(resUrl)
        report.downloadType = downloadType
        val response = InterceptEngine.download(downloadType, resUrl, method, headers, report, reporter, pageTrack)
        // A missing response or a response without a body stream counts as empty and falls back to
        // the WebView.
        if (response == null || response.inputStream == null) {
            Logger.info(tag, "Get Empty response")
            reporter?.report("05304023", report.toMap())
            return null
        }
        // statusCode is nullable, so a missing code is reported as the text "null".
        report.statusCode = response.statusCode.toString()
        if (ResponseUtil.isClientError(response) || ResponseUtil.isServerError(response)) {
            Logger.info(tag, "Detect req accept err, status_code is:" + report.statusCode)
            reporter?.report("05304023", report.toMap())
            return null
        }

        if (ResponseUtil.isRedirect(response)) {
            Logger.info(tag, "Detect page need redirect~, status_code is:" + report.statusCode)
            // The target is worked out by ResponseUtil from the response headers and resUrl; if
            // none is found, the request just returns null without navigating.
            val redirectUrl = ResponseUtil.getRedirectUrl(response.header, resUrl)
            if (redirectUrl != null) {
                Logger.info(tag, "Req will redirect to url: $redirectUrl")
                webView.loadUrl(redirectUrl)
            }
            reporter?.report("05304023", report.toMap())
            return null
        }

        reporter?.report("05304023", report.toMap())
        // The body is converted with its downloaded headers and injected with false as the last
        // argument, where StatisticInterceptor passes true.
        return htmlInjectHelper.injectHtml(
            resUrl, response.toWebResourceResponse(resUrl, response.header), false
        )
    }

}
