/*
 * Logs page start, finish, load errors and SSL errors, then passes each of them on to
 * BridgeWebViewClient. Navigations go to UrlInterceptor first: if it claims the URL, the method
 * returns true and the WebView does not load it. Otherwise the decision is left to the superclass.
 * Each override is marked @CallSuper, so subclasses must chain back through these logging and
 * interception steps.
 */
package sg.bigo.stalar.component.webview

import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.annotation.CallSuper
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.web.UrlInterceptor
import sg.bigo.web.jsbridge.core.BridgeWebViewClient

open class BaseWebViewClient(activity: Activity) : BridgeWebViewClient() {

    /**
     * Created on the first navigation check and holds the activity given to the constructor.
     */
    private val urlInterceptor: UrlInterceptor by lazy {
        UrlInterceptor(activity)
    }

    private fun isUrlIntercepted(url: String?) = urlInterceptor.shouldIntercept(url)

    @CallSuper
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        SLog.warn(
                TAG,
                "onPageFinished: url = $url"
        )
    }

    companion object{
        private const val TAG = "BaseWebViewClient"
    }

    @CallSuper
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        SLog.warn(
                TAG,
                "onPageStarted $url"
        )
    }

    @CallSuper
    override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        SLog.logRaw(
                TAG,
                "onReceivedError " +
                        " errorCode:" + errorCode +
                        ", description:" + description +
                        " failingUrl:" + failingUrl
        )
    }

    @CallSuper
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // The superclass handles the SslErrorHandler; this override only adds a log line.
        super.onReceivedSslError(view, handler, error)
        SLog.logRaw(TAG, "onReceivedSslError " + " error:" + error)
    }

    @CallSuper
    override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest
    ): Boolean {
        // Below LOLLIPOP the interceptor is skipped and the request goes straight to the
        // superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val url = request.url.toString()
            SLog.errorWithThrowable(
                    TAG,
                    "shouldOverrideUrlLoading->url is $url"
            )
            if (isUrlIntercepted(request.url.toString())) {
                SLog.errorWithThrowable(
                        TAG,
                        "url is override:$url"
                )
                // Returning true tells the WebView that the URL was handled, so the page load does
                // not happen.
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * This is the String-based overload. It runs the same interceptor check, and a null url is
     * passed to shouldIntercept as it is.
     */
    @CallSuper
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

        SLog.errorWithThrowable(
            TAG,"shouldOverrideUrlLoading->url is $url"
        )
        return if (isUrlIntercepted(url)) {
            SLog.errorWithThrowable(
                    TAG,
                    "url is override:$url"
            )
            true
        } else super.shouldOverrideUrlLoading(view, url)
    }




}
