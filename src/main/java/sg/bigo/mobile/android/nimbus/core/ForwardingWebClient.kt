/*
 * Implements WebViewCallback by passing each call and its arguments straight to the wrapped impl
 * and returning its result unchanged. The class is abstract so that a subclass can override just
 * the callbacks it wants to intercept. Calling super inside such an override keeps the wrapped
 * callback informed. PageDelegate uses it this way to react to onReceivedError before the original
 * client sees the error.
 */
package sg.bigo.mobile.android.nimbus.core

import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

/**
 * Forwards every callback to the wrapped [WebViewCallback].
 */
abstract class ForwardingWebClient(private val impl: WebViewCallback) : WebViewCallback {

    /**
     * Null is returned as is rather than being mapped to true or false.
     */
    override fun shouldOverrideUrl(url: String): Boolean? {
        return impl.shouldOverrideUrl(url)
    }

    override fun onPageFinished(url: String) {
        impl.onPageFinished(url)
    }

    override fun onPageStarted(url: String) {
        impl.onPageStarted(url)
    }

    override fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>,
        params: WebChromeClient.FileChooserParams?
    ): Boolean? {
        return impl.onShowFileChooser(filePathCallback, params)
    }

    override fun onProgressChanged(progress: Int) {
        impl.onProgressChanged(progress)
    }

    override fun onReceivedError(errorCode: Int, desc: String, failingUrl: String) {
        impl.onReceivedError(errorCode, desc, failingUrl)
    }

    override fun onReceivedSslError(handler: SslErrorHandler?, e: SslError?) {
        impl.onReceivedSslError(handler, e)
    }

    override fun openFileChooser(
        uploadFile: ValueCallback<Uri>,
        acceptType: String?,
        capture: String?
    ) {
        impl.openFileChooser(uploadFile, acceptType, capture)
    }

    override fun onRequestError(request: WebResourceRequest?, e: WebResourceError?) {
        impl.onRequestError(request, e)
    }

    override fun onReceivedHttpError(request: WebResourceRequest?, response: WebResourceResponse?) {
        impl.onReceivedHttpError(request, response)
    }

    override fun onReceivedTitle(title: String) {
       impl.onReceivedTitle(title)
    }

}
