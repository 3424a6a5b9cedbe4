/*
 * Gives every WebViewCallback method a do-nothing body, so a subclass overrides only the events it
 * needs; WebViewCallback.DEFAULT is one instance of it. The two Boolean? methods return null, a
 * third state besides true and false.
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

open class WebViewCallbackAdapter : WebViewCallback {
    /**
     * Null gives no answer, which is distinct from declining with false.
     */
    override fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>,
        params: WebChromeClient.FileChooserParams?
    ): Boolean? =  null
    /**
     * Never invokes uploadFile, so no file is delivered through it.
     */
    override fun openFileChooser(uploadFile: ValueCallback<Uri>, acceptType: String?, capture: String?) {}
    /**
     * Null here likewise gives no answer on whether to override the URL.
     */
    override fun shouldOverrideUrl(url: String): Boolean? = null
    override fun onRequestError(request: WebResourceRequest?, error: WebResourceError?) {}
    override fun onReceivedHttpError(request: WebResourceRequest?, errorResponse: WebResourceResponse?) {}
    override fun onReceivedError(errorCode: Int, description: String, failingUrl: String) {}
    override fun onPageStarted(url: String) {}
    override fun onPageFinished(url: String) {}
    override fun onReceivedSslError(handler: SslErrorHandler?, sslError: SslError?) {}
    override fun onProgressChanged(progress: Int) {}
    override fun onReceivedTitle(title: String) {}

}
